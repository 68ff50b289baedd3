// Stand-in for the form platform's date field editor: the earliest and latest dates it offers.
package kd.bos.form.field;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.form.control.Control;

public class DateEdit extends Control {

    public void setMinDate(Date minDate) {
        show("date " + getKey() + " min = " + new SimpleDateFormat("yyyy-MM-dd").format(minDate));
    }

    public void setMaxDate(Date maxDate) {
        show("date " + getKey() + " max = " + new SimpleDateFormat("yyyy-MM-dd").format(maxDate));
    }
}
