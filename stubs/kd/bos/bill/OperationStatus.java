// Stand-in for the form platform's page status: adding, viewing or editing.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, VIEW, EDIT
}
