/*
 * Holds an integer code paired with a text label.
 */
package jaldato;

public class MenuItem {
    int code;
    String label;

    public MenuItem(int id, String name) {
        this.code = id;
        this.label = name;
    }
}
