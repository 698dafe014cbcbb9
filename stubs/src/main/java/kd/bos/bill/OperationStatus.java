// Stand-in for the platform's OperationStatus: how a form opens its record.
package kd.bos.bill;

public enum OperationStatus {
	ADDNEW, EDIT
}
