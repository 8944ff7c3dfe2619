package app.download.model;

/**
 * What to play: DownloadFragment.buildPlayInfo passes the file name and the address to play.
 * PlayerLauncher hands getName() to the player as its title and getPlayPath() as what it plays.
 */
public class PlayInfo {
    private final String name;
    private final String path;

    public PlayInfo(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPlayPath() {
        return path;
    }

    /**
     * Returns the same value as getPlayPath.
     */
    public String getPath() {
        return path;
    }
}
