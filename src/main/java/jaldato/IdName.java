/*
 * Pairs a numeric id with a name in one value object.
 */
package jaldato;

public class IdName {
  int id;
  String name;

  public IdName(int id, String name) {
    this.id = id;
    this.name = name;
  }
}
