/*
 * Stands in for the AndPermission library (com.yanzhenjie.permission), whose served releases need
 * AndroidX and do not carry the shortened names the app calls. a_2 is its Action: the callback
 * with the granted or the denied permissions.
 */
package com.yanzhenjie.permission;

public interface a_2<T> {

    void a(T data);
}
