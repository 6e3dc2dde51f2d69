/*
 * a() returns a new a_3, a subclass of com.gun0912.tedpermission.a_2 typed on itself.
 */
package com.gun0912.tedpermission.a;

public class a_2 {

    public static final String a = "a";

    public static a_3 a() {
        return new a_3();
    }

    public static class a_3 extends com.gun0912.tedpermission.a_2<a_3> {

        public void b() {
            a();
        }
    }
}
