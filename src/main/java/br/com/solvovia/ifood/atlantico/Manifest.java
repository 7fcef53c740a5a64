/*
 * Holds this app's permission name for cloud-to-device messages as a constant.
 */
package br.com.solvovia.ifood.atlantico;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.solvovia.ifood.atlantico.permission.C2D_MESSAGE";
    }
}
