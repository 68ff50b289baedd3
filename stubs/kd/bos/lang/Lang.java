// Stand-in for the form platform's language enum: the languages the console can set.
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US
}
