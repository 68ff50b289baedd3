// Stand-in for the form platform's page show types.
package kd.bos.form;

public enum ShowType {
    Floating, InContainer, MainNewTabPage, NonModal, ReplaceHomePage, Modal
}
