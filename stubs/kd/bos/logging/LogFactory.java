// Stand-in for the host platform: loggers writing to standard error; info lines only with -Dstandin.log=true.
package kd.bos.logging;

public class LogFactory {

    private static final boolean INFO = Boolean.getBoolean("standin.log");

    public static Log getLog(Class<?> clazz) {
        String name = clazz.getSimpleName();
        return new Log() {
            @Override
            public void info(String msg) {
                if (INFO) {
                    System.err.println("INFO " + name + " " + msg);
                }
            }

            @Override
            public void info(String format, Object... args) {
                String msg = format;
                for (Object arg : args) {
                    msg = msg.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
                }
                info(msg);
            }

            @Override
            public void error(String msg) {
                System.err.println("ERROR " + name + " " + msg);
            }

            @Override
            public void error(String msg, Throwable e) {
                error(msg + " " + e);
            }
        };
    }
}
