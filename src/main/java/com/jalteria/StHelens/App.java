/*
 * Plain holder of three public strings, with no behaviour of its own.
 */
package com.jalteria.StHelens;

public class App {

    public String id;
    public String title;
    public String sub;

}
