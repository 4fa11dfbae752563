package com.wellarix.smartpregnancy.entity.net;

/** A warm tip; the app only stores these as JSON. */
public class WarmTipsBean {
}
