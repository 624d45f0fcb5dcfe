/*
 * Holds one outline entry: its service name, code and Bible reference.
 */
package com.jalteria.StHelens;

public class Outline {
    public String servicename;
    public String code;
    public String bible_ref;
    public Outline() {
    }
}
