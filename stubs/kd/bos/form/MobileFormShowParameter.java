// Stand-in for the form platform's show parameter of a mobile page.
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
}
