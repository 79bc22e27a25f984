package util;

/**
 * An institute of the signed-in clinician: its code and its name in English and Arabic. The
 * institute picker shows its English name once chosen.
 */
public class Institute {
    private final int estCode;
    private final String name;
    private final String nameNls;

    public Institute(int estCode, String name, String nameNls) {
        this.estCode = estCode;
        this.name = name;
        this.nameNls = nameNls;
    }

    public int getEstCode() {
        return estCode;
    }

    public String getName() {
        return name;
    }

    public String getNameNls() {
        return nameNls;
    }

    @Override
    public String toString() {
        return name;
    }
}
