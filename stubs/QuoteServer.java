/*
 * STAND-IN: not part of the MIDlet. A small HTTP server standing in for the two servers that the
 * program talks to, reached as the JVM's HTTP proxy (http.proxyHost/http.proxyPort):
 *  - the quote service (PortfolioStore's URLs A and B, ".../quotes.csv?e=.csv&f=<fields>&s=<symbols>"):
 *    one CSV line per requested symbol, computed from stubs/quotes.csv; unknown symbols give N/A;
 *  - the portfolio server (http://quotes.example:80/pf), XOR-0xAA DataOutput bodies: type 2 (holdings
 *    and the quote CSV) is answered with the holdings' figures, type 5 (settings sync) with the
 *    settings of stubs/settings.txt, type 4 (device info) with an empty body.
 * Run: java stubs/QuoteServer.java [port [quotes file [settings file]]]   (defaults 8080,
 * stubs/quotes.csv, stubs/settings.txt). It prints "listening on <port>" once it accepts requests,
 * then each request line.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QuoteServer {
    // the fields of quote URL A, in the order of the CSV that a holdings post carries
    private static final String FIELDS_A = "sl1d1t1c1ohgv";

    private final Map<String, Map<String, String>> quotes = new HashMap<>();
    private final String settingsFile;

    QuoteServer(String quotesFile, String settingsFile) throws IOException {
        this.settingsFile = settingsFile;
        List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get(quotesFile)));
        lines.removeIf(line -> line.startsWith("#"));
        String[] columns = lines.get(0).split(",");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = splitCsv(line);
            Map<String, String> quote = new HashMap<>();
            for (int i = 0; i < columns.length; i++) {
                quote.put(columns[i], values[i]);
            }
            quotes.put(quote.get("symbol"), quote);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        QuoteServer server = new QuoteServer(args.length > 1 ? args[1] : "stubs/quotes.csv",
                args.length > 2 ? args[2] : "stubs/settings.txt");
        ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("listening on " + socket.getLocalPort());
        System.out.flush();
        while (true) {
            Socket client = socket.accept();
            new Thread(() -> server.serve(client)).start();
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String line = readLine(in);
            System.out.println(line);
            String[] requestLine = line.split(" ");
            int length = 0;
            for (String header; !(header = readLine(in)).isEmpty(); ) {
                if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            // Only a Content-Length header sets the body size, so a chunked request body is not
            // decoded, although HTTP/1.1 requires servers to accept the chunked transfer coding.
            byte[] body = in.readNBytes(length);
            // proxy requests name the whole URL: keep its path and query
            String target = requestLine[1].replaceFirst("^[a-zA-Z]+://[^/]*", "");
            byte[] answer;
            String type;
            if (target.endsWith("/pf")) {
                answer = portfolio(body);
                type = "application/octet-stream";
            } else if (target.contains("s=")) {
                answer = quoteCsv(target.substring(target.indexOf('?') + 1)).getBytes(StandardCharsets.ISO_8859_1);
                type = "text/plain";
            } else {
                respond(c.getOutputStream(), "404 Not Found", "text/plain", new byte[0]);
                return;
            }
            respond(c.getOutputStream(), "200 OK", type, answer);
        } catch (IOException e) {
            System.err.println("stub: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b; (b = in.read()) != -1 && b != '\n'; ) {
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }

    private static void respond(OutputStream out, String status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** One CSV line per symbol of s=, with the fields that f= names, in its order. */
    String quoteCsv(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        List<String> fields = new ArrayList<>();
        String f = params.getOrDefault("f", "");
        for (int i = 0; i < f.length(); i++) {
            int end = i + 1 < f.length() && Character.isDigit(f.charAt(i + 1)) ? i + 2 : i + 1;
            fields.add(f.substring(i, end));
            i = end - 1;
        }
        StringBuilder csv = new StringBuilder();
        for (String symbol : params.getOrDefault("s", "").split(",")) {
            if (symbol.isEmpty()) {
                continue;
            }
            List<String> values = new ArrayList<>();
            for (String field : fields) {
                values.add(field(symbol, field));
            }
            csv.append(String.join(",", values)).append("\r\n");
        }
        return csv.toString();
    }

    private String field(String symbol, String field) {
        Map<String, String> q = quotes.get(symbol);
        if (field.equals("s")) {
            return '"' + symbol + '"';
        }
        if (q == null) {
            return "N/A";
        }
        double price = Double.parseDouble(q.get("price"));
        double previous = Double.parseDouble(q.get("previous_close"));
        switch (field) {
            case "n": return '"' + q.get("name") + '"';
            case "x": return '"' + q.get("exchange") + '"';
            case "l1": return q.get("price");
            case "d1": return '"' + q.get("date") + '"';
            case "t1": return '"' + q.get("time") + '"';
            case "c1": return String.format(Locale.ROOT, "%+.2f", price - previous);
            case "p": return q.get("previous_close");
            case "o": return q.get("open");
            case "g": return q.get("low");
            case "h": return q.get("high");
            case "v": return q.get("volume");
            case "a2": return q.get("average_volume");
            case "j1": return q.get("market_cap");
            default: return "N/A";
        }
    }

    private byte[] portfolio(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(xor(body)));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        short type = in.readShort();
        if (type == 2) {
            in.readInt();                    // time zone offset
            in.readUTF();                    // portfolio's line type
            String holdings = in.readUTF();
            in.readUTF();                    // channel
            in.readUTF();                    // application id
            holdings(holdings, in.readUTF(), out);
        } else if (type == 5) {
            settings(out);
        }
        return xor(bytes.toByteArray());
    }

    /**
     * Version 1, then per holding: price, change %, sign, volume, time, min, max, open, day gain,
     * sign, gain, sign, gain %, sign, holdings, purchase value; then the 10 totals.
     */
    static void holdings(String holdings, String csv, DataOutputStream out) throws IOException {
        Map<String, String[]> lines = new HashMap<>();
        for (String line : csv.split("\r?\n")) {
            String[] values = splitCsv(line);
            lines.put(values[0], values);
        }
        out.writeShort(1);
        double dayGainTotal = 0, valueTotal = 0, purchaseTotal = 0, gainTotal = 0;
        for (String holding : holdings.split(",")) {
            if (holding.isEmpty()) {
                continue;
            }
            String[] row = holding.split(";", -1);
            double quantity = number(row[1]);
            double purchasePrice = number(row[2]);
            // fields of URL A: s l1 d1 t1 c1 o h g v
            String[] q = lines.getOrDefault(row[0], new String[] {row[0], "N/A", "N/A", "N/A", "N/A", "N/A", "N/A", "N/A", "N/A"});
            double price = number(q[1]);
            double change = number(q[4]);
            double changePercent = price - change != 0 ? change / (price - change) * 100 : 0;
            double dayGain = change * quantity;
            double gain = (price - purchasePrice) * quantity;
            double gainPercent = purchasePrice != 0 ? (price - purchasePrice) / purchasePrice * 100 : 0;
            out.writeUTF(q[1]);
            out.writeUTF(format("%+.2f%%", changePercent));
            out.writeByte(sign(changePercent));
            out.writeUTF(q[8]);
            out.writeUTF(q[3]);
            out.writeUTF(q[7]);
            out.writeUTF(q[6]);
            out.writeUTF(q[5]);
            out.writeUTF(format("%+.2f", dayGain));
            out.writeByte(sign(dayGain));
            out.writeUTF(format("%+.2f", gain));
            out.writeByte(sign(gain));
            out.writeUTF(format("%+.2f%%", gainPercent));
            out.writeByte(sign(gainPercent));
            out.writeUTF(format("%.2f", price * quantity));
            out.writeUTF(format("%.2f", purchasePrice * quantity));
            dayGainTotal += dayGain;
            valueTotal += price * quantity;
            purchaseTotal += purchasePrice * quantity;
            gainTotal += gain;
        }
        double changeTotal = valueTotal - dayGainTotal != 0 ? dayGainTotal / (valueTotal - dayGainTotal) * 100 : 0;
        double gainPercentTotal = purchaseTotal != 0 ? gainTotal / purchaseTotal * 100 : 0;
        out.writeUTF(format("%+.2f", dayGainTotal));
        out.writeByte(sign(changeTotal));
        out.writeUTF(format("%+.2f%%", changeTotal));
        out.writeByte(sign(dayGainTotal));
        out.writeUTF(format("%+.2f", gainTotal));
        out.writeByte(sign(gainTotal));
        out.writeUTF(format("%+.2f%%", gainPercentTotal));
        out.writeByte(sign(gainPercentTotal));
        out.writeUTF(format("%.2f", valueTotal));
        out.writeUTF(format("%.2f", purchaseTotal));
    }

    /** Version 1, then the settings of the settings file: lines "id=value", 2 an int, the others text. */
    private void settings(DataOutputStream out) throws IOException {
        List<String[]> settings = new ArrayList<>();
        if (Files.exists(Paths.get(settingsFile))) {
            for (String line : Files.readAllLines(Paths.get(settingsFile))) {
                int eq = line.indexOf('=');
                if (!line.startsWith("#") && eq > 0) {
                    settings.add(new String[] {line.substring(0, eq).trim(), line.substring(eq + 1)});
                }
            }
        }
        out.writeShort(1);
        out.writeShort(settings.size());
        for (String[] setting : settings) {
            short id = Short.parseShort(setting[0]);
            out.writeShort(id);
            if (id == 2) {
                out.writeInt(Integer.parseInt(setting[1].trim()));
            } else {
                out.writeUTF(setting[1]);
            }
        }
    }

    private static byte[] xor(byte[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ 0xAA);
        }
        return result;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int sign(double value) {
        return value > 0.00001 ? 1 : value < -0.00001 ? -1 : 0;
    }

    private static String format(String pattern, double value) {
        return String.format(Locale.ROOT, pattern, value + 0.0); // no "-0.00"
    }

    /** Splits at the commas outside double quotes and drops the quotes. */
    static String[] splitCsv(String line) {
        List<String> values = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                values.add(value.toString());
                value.setLength(0);
            } else {
                value.append(c);
            }
        }
        values.add(value.toString());
        return values.toArray(new String[0]);
    }
}
