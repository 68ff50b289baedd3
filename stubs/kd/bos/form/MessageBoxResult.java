// Stand-in for the form platform's answer to a message box.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No
}
