// Part of the device stand-in: runs the app from its launcher under Robolectric and takes one
// command a line on standard input, printing the foreground screen after each.
package device;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Console {

    static final String HELP = String.join("\n",
            "commands:",
            "  tap ID | tap text:TEXT     tap a view by id name or by its text",
            "  type ID TEXT               type text into a field",
            "  row ID N                   tap row N (from 0) of a list",
            "  marker TITLE               tap a map marker",
            "  swipe left|right           swipe across the screen",
            "  back                       press back",
            "  pick FILE                  answer the gallery pick with a picture file",
            "  screen                     print the screen",
            "  png FILE                   save the screen as a PNG",
            "  launch                     start the app again from the launcher once it has closed",
            "  quit");

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(Console.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String location = System.getProperty("device.location", "");
        if (location.isEmpty()) Phone.setNoLocation();
        else Phone.setLocation(Double.parseDouble(location.split(",")[0]), Double.parseDouble(location.split(",")[1]));
        Phone phone = new Phone().launch();
        System.out.println(HELP);
        System.out.print(phone.events() + phone.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "tap": phone.tap(words[1]); break;
                    case "type": phone.type(words[1], words.length > 2 ? words[2] : ""); break;
                    case "row": phone.row(words[1], Integer.parseInt(words[2])); break;
                    case "marker": phone.marker(line.trim().substring(7)); break;
                    case "swipe": phone.swipe(words[1]); break;
                    case "back": phone.back(); break;
                    case "pick": phone.pick(new File(words[1])); break;
                    case "screen": phone.settle(); break;
                    case "launch":
                        if (!phone.closed()) throw new IllegalStateException("the app is still open");
                        phone.launch();
                        break;
                    case "png": phone.png(new File(words[1])); System.out.println("saved " + words[1]); continue;
                    case "quit": return;
                    case "": continue;
                    default: System.out.println(HELP); continue;
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
                continue;
            }
            System.out.print(phone.events() + phone.screen());
        }
    }
}
