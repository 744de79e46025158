/**
 * Loads the scene on a separate thread between two pauses, then clears the static loading flag.
 */
final class SceneLoadThread extends Thread {

    final Scene scene;

    SceneLoadThread(Scene scene) {
        this.scene = scene;
    }

    public void run() {
        Scene.pause(300L);
        // Loads only if the flag is still set after the first pause.
        if (Scene.loading) scene.load();
        Scene.pause(300L);
        Scene.loading = false;
    }
}
