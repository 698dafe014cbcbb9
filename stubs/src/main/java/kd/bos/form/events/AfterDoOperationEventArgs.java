// Stand-in for the platform's AfterDoOperationEventArgs.
package kd.bos.form.events;

import java.util.EventObject;

public class AfterDoOperationEventArgs extends EventObject {
	private final String operateKey;

	public AfterDoOperationEventArgs(Object source, String operateKey) {
		super(source);
		this.operateKey = operateKey;
	}

	public String getOperateKey() {
		return operateKey;
	}
}
