// Stand-in for the platform's API: only what this library calls.
package cronapi;

public @interface ParamMetaData {
  String blockType() default "";

  CronapiMetaData.ObjectType type() default CronapiMetaData.ObjectType.UNKNOWN;
}
