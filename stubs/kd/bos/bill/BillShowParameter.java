// Stand-in for the form platform's show parameter of a bill page.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
}
