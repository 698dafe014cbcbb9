// Stand-in for the platform's BaseShowParameter: opens a base-data form.
package kd.bos.base;

import kd.bos.form.FormShowParameter;

public class BaseShowParameter extends FormShowParameter {
}
