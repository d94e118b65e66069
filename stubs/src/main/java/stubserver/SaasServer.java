// Stand-in for the app's own HTTP server (NetworkAdressEnv.SAAS_VERSION_URL, ".../v1/"), which can't be had here: answers vehicle/, region/, account/, payment/ from stubserver/city.json; keeps uploads, serves them under /files/.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class SaasServer implements HttpHandler
{
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private List<String> mBikes;
    private List<String> mRacks;
    private List<String> mFences;
    private final Map<String, Map<String, String>> mLastForms = new ConcurrentHashMap<>();
    private final AtomicInteger mCounter = new AtomicInteger();
    private volatile boolean mPaid;
    private HttpServer mServer;
    private File mFileDir;

    /** Loads the city data and listens on 127.0.0.1 on a free port. */
    public static SaasServer start()
    {
        try (InputStream in = SaasServer.class.getResourceAsStream("/stubserver/city.json"))
        {
            SaasServer server = new SaasServer();
            String city = new String(in.readAllBytes(), UTF_8);
            server.mBikes = objects(city, "bikes");
            server.mRacks = objects(city, "racks");
            server.mFences = objects(city, "fences");
            server.mFileDir = Files.createTempDirectory("saas-files").toFile();
            server.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.mServer.createContext("/", server);
            server.mServer.start();
            return server;
        }
        catch (IOException e)
        {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public static void main(String[] args)
    {
        System.out.println("SAAS_VERSION_URL = " + start().url());
    }

    public String url()
    {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/v1/";
    }

    public void stop()
    {
        mServer.stop(0);
        for (File file : mFileDir.listFiles())
        {
            file.delete();
        }
        mFileDir.delete();
    }

    /** Billing: charges answer unpaid unless a test's own call sets this. */
    public void setPaid(boolean paid)
    {
        mPaid = paid;
    }

    /** The fields of the last request to an endpoint ("vehicle", "region", "account", "payment"); null if none came. */
    public Map<String, String> lastForm(String endpoint)
    {
        return mLastForms.get(endpoint);
    }

    /** Keeps a file on this server and gives the URL a GET downloads it from. */
    public String addFile(String name, byte[] content) throws IOException
    {
        String kept = mCounter.incrementAndGet() + "_" + (name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_"));
        Files.write(new File(mFileDir, kept).toPath(), content);
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/files/" + kept;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        try
        {
            File file = new File(mFileDir, path.replaceFirst("^/files/", ""));
            if (path.startsWith("/files/") && path.indexOf('/', 7) < 0 && file.isFile())
            {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
                return;
            }
            Map<String, String> form = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), form);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Matcher boundary = BOUNDARY.matcher(String.valueOf(contentType));
            if (String.valueOf(contentType).startsWith("multipart/") && boundary.find())
            {
                parseMultipart(body, boundary.group(1), form, files);
            }
            else
            {
                parseForm(new String(body, UTF_8), form);
            }
            String endpoint = path.startsWith("/v1/") ? path.substring(4).replaceAll("/+$", "") : path;
            String t = form.getOrDefault("t", "");
            String answer;
            switch (endpoint)
            {
                case "vehicle":
                    answer = vehicle(t, form.get("bounds"));
                    break;
                case "region":
                    answer = "fences".equals(t) ? "{\"data\":[" + String.join(",", mFences) + "]}" : error("unknown t: " + t);
                    break;
                case "account":
                    answer = account(t, form, files.get("file"));
                    break;
                case "payment":
                    answer = payment(t, form);
                    break;
                default:
                    send(exchange, 404, "application/json", error("no such path: " + path).getBytes(UTF_8));
                    return;
            }
            mLastForms.put(endpoint, form);
            send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(UTF_8));
        }
        catch (IOException | RuntimeException e)
        {
            send(exchange, 500, "application/json", error(String.valueOf(e)).getBytes(UTF_8));
        }
    }

    private String vehicle(String t, String bounds)
    {
        if (!"geonear".equals(t) && !"racklist".equals(t))
        {
            return error("unknown t: " + t);
        }
        String[] box = bounds == null ? new String[0] : bounds.split("[;,]");
        if (box.length != 4)
        {
            return error("bounds must be swLat,swLng;neLat,neLng: " + bounds);
        }
        List<String> found = new ArrayList<>();
        for (String item : "geonear".equals(t) ? mBikes : mRacks)
        {
            double lat = number("latitude", item);
            double lng = number("longitude", item);
            if (lat >= Double.parseDouble(box[0]) && lat <= Double.parseDouble(box[2])
                    && lng >= Double.parseDouble(box[1]) && lng <= Double.parseDouble(box[3]))
            {
                found.add(item);
            }
        }
        String data = "\"data\":[" + String.join(",", found) + "]";
        return "geonear".equals(t) ? "{" + data + "}" : "{\"bounds\":" + quote(bounds) + "," + data + "}";
    }

    private String account(String t, Map<String, String> form, byte[] file) throws IOException
    {
        if (file == null)
        {
            return error("no file uploaded");
        }
        if (!"update".equals(t) && !"uploadauthenticationimage".equals(t))
        {
            return error("unknown t: " + t);
        }
        String url = addFile(form.get("file"), file);
        return "update".equals(t) ? "{\"errcode\":0}" : "{\"errcode\":0,\"data\":" + quote(url) + "}";
    }

    private String payment(String t, Map<String, String> form)
    {
        String channel = form.get("channel");
        String amount = String.valueOf(form.get("amount"));
        if (!"charge".equals(t) || channel == null || channel.isEmpty() || !amount.matches("[1-9][0-9]{0,8}"))
        {
            return error("a charge needs t=charge, a channel and an amount above 0: " + t + "," + channel + "," + amount);
        }
        return "{\"errcode\":0,\"orderId\":\"C" + mCounter.incrementAndGet() + "\",\"channel\":" + quote(channel)
                + ",\"amount\":" + amount + ",\"paid\":" + mPaid + "}";
    }

    /** The objects of the named top-level array of the data file, as their own JSON text. */
    private static List<String> objects(String text, String name)
    {
        List<String> list = new ArrayList<>();
        Matcher array = Pattern.compile("\"" + name + "\"\\s*:\\s*\\[").matcher(text);
        int depth = 0;
        int start = 0;
        for (int i = array.find() ? array.end() : text.length(); i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '{' || c == '[')
            {
                if (depth++ == 0)
                {
                    start = i;
                }
            }
            else if (c == '}' || c == ']')
            {
                if (depth-- == 0)
                {
                    break;
                }
                if (depth == 0)
                {
                    list.add(text.substring(start, i + 1));
                }
            }
        }
        return list;
    }

    private static double number(String key, String item)
    {
        Matcher matcher = Pattern.compile("\"" + key + "\"\\s*:\\s*(-?[0-9.]+)").matcher(item);
        return matcher.find() ? Double.parseDouble(matcher.group(1)) : Double.NaN;
    }

    private static void parseForm(String text, Map<String, String> form) throws IOException
    {
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&"))
        {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            form.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Text parts go into form; a file part's bytes go into files and its file name into form under the part's name. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> form, Map<String, byte[]> files)
    {
        String text = new String(body, ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0 && !text.startsWith("--", pos + delimiter.length()))
        {
            int headEnd = text.indexOf("\r\n\r\n", pos);
            int next = headEnd < 0 ? -1 : text.indexOf("\r\n" + delimiter, headEnd);
            if (next < 0)
            {
                break;
            }
            String head = text.substring(pos, headEnd);
            Matcher name = PART_NAME.matcher(head);
            Matcher fileName = FILE_NAME.matcher(head);
            if (name.find())
            {
                byte[] value = text.substring(headEnd + 4, next).getBytes(ISO_8859_1);
                if (fileName.find())
                {
                    files.put(name.group(1), value);
                    form.put(name.group(1), fileName.group(1));
                }
                else
                {
                    form.put(name.group(1), new String(value, UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static String error(String message)
    {
        return "{\"errcode\":1,\"message\":" + quote(message) + "}";
    }

    private static String quote(String text)
    {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replaceAll("[\\x00-\\x1f]", " ") + "\"";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
