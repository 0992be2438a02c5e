/*
 * Declares the app's custom permission names as string constants inside a nested permission class.
 */
package ua.valtevex.liquimolyapp;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="ua.valtevex.liquimolyapp.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="ua.valtevex.liquimolyapp.permission.MAPS_RECEIVE";
  }
}
