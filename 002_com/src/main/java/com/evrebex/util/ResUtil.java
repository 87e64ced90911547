/*
 * Finds an Android resource id by reflection: it locates the nested class of the package's
 * generated R class and reads one static int field from it.
 */
package com.evrebex.util;

public class ResUtil {

    public static int getResourseIdByName(String packageName, String className, String rName) {
        int id = 0;
        try {
            Class<?> r = Class.forName(packageName + ".R");

            Class<?>[] classes = r.getClasses();
            Class<?> desireClass = null;
            for (int i = 0; i < classes.length; i++) {
                // Nested class names look like com.app.R$drawable, so index 1 after splitting on $
                // gives drawable for comparison with className.
                if (className.equals(classes[i].getName().split("\\$")[1])) {
                    desireClass = classes[i];
                    break;
                }
            }

            if (desireClass != null) {
                id = desireClass.getField(rName).getInt(desireClass);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        } catch (SecurityException e) {
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            e.printStackTrace();

        } catch (NoSuchFieldException e) {
            e.printStackTrace();

        }

        // Stays 0 when the R class, the nested class or the field is not found, or when reflection
        // fails.
        return id;
    }
}
