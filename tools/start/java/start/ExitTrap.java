package start;

import java.security.Permission;

/**
 * Turns System.exit into an ExitException while armed, so that an app that ends its process (001's
 * DisplayActivity.finish) ends its activity and not the JVM of the tests or of the start command.
 * A SecurityManager does it: on JDK 17 to 23 the JVM needs -Djava.security.manager=allow (the
 * surefire argLine of the root pom).
 */
public final class ExitTrap {

    /** Thrown by System.exit while the trap is armed. */
    public static final class ExitException extends SecurityException {
        public final int status;

        ExitException(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    private static volatile boolean sArmed;

    private ExitTrap() {
    }

    public static synchronized void arm() {
        if (!(System.getSecurityManager() instanceof Trap)) {
            System.setSecurityManager(new Trap());
        }
        sArmed = true;
    }

    public static void disarm() {
        sArmed = false;
    }

    /** The ExitException t is or was caused by, or null. */
    public static ExitException exitOf(Throwable t) {
        for (; t != null; t = t.getCause()) {
            if (t instanceof ExitException) {
                return (ExitException) t;
            }
        }
        return null;
    }

    private static final class Trap extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            if (sArmed) {
                throw new ExitException(status);
            }
        }
    }
}
