// Stand-in for the platform's IChildElement: an element that lives inside another.
package kd.bos.metadata.entity;

public interface IChildElement {
}
