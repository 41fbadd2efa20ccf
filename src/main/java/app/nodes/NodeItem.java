/*
 * Plain data for one list row; NodeAdapter reads both fields and changes selected.
 */
package app.nodes;

// One country node of the list.
public class NodeItem {
    public String name;
    public boolean selected;
}
