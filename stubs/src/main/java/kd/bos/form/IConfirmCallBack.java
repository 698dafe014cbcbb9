// Stand-in for the platform's IConfirmCallBack: answers to message boxes.
package kd.bos.form;

import kd.bos.form.events.MessageBoxClosedEvent;

public interface IConfirmCallBack {
	void confirmCallBack(MessageBoxClosedEvent e);
}
