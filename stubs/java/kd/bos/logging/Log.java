// Stand-in for the platform class kd.bos.logging.Log: warnings and errors go to standard error.
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    /** Info lines are not printed. */
    public boolean isInfoEnabled() {
        // Always false here, unlike the platform's level-based answer.
        return false;
    }

    public void info(String msg, Object... args) {
    }

    public void warn(String msg, Object... args) {
        print("WARN", msg, args);
    }

    public void error(String msg, Object... args) {
        print("ERROR", msg, args);
    }

    private void print(String level, String msg, Object[] args) {
        String text = String.valueOf(msg);
        for (Object arg : args) {
            int at = text.indexOf("{}");
            if (at < 0) {
                break;
            }
            text = text.substring(0, at) + arg + text.substring(at + 2);
        }
        System.err.println(level + " " + name + " " + text);
    }
}
