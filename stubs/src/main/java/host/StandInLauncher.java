/*
 * Part of the stand-in host in stubs/, not the project's code: starts the mods on the stand-in
 * host and ticks twenty times a second until the process is stopped.
 */
package host;

public final class StandInLauncher {
    private StandInLauncher() {
    }

    public static void main(String[] args) throws InterruptedException {
        StandInHost host = StandInHost.get();
        while (true) {
            host.tick();
            Thread.sleep(50L);
        }
    }
}
