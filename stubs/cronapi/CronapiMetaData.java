// Stand-in for the platform's API: only what this library calls.
package cronapi;

public @interface CronapiMetaData {
  String categoryName() default "";

  String[] categoryTags() default {};

  enum ObjectType { UNKNOWN, LONG }
}
