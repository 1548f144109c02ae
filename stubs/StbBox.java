/*
 * Stand-in for the set-top box: listens on the port given on the command line and prints
 * each key line that the remote sends ("stb key,modifiers,code").
 * Run: java stubs/StbBox.java 7000
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

public class StbBox
{
    public static void main(String[] args) throws Exception
    {
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0])))
        {
            System.out.println("STB stand-in listening on port " + server.getLocalPort());
            while (true)
            {
                try (Socket client = server.accept();
                     BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8")))
                {
                    for (String line; (line = in.readLine()) != null; )
                        System.out.println("key: " + line);
                }
            }
        }
    }
}
