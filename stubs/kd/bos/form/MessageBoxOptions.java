// Stand-in for the form platform's buttons of a message box.
package kd.bos.form;

public enum MessageBoxOptions {
    OK, OKCancel, YesNo
}
