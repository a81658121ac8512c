/*
 * Stand-in for the payments portal that the app calls at https://portal.example/app/ and
 * https://portal.payments.example/app/, which can't be had here. It serves the paths the app builds
 * over HTTPS on 127.0.0.1:443, keeps its data in memory, seeded from seed.tsv, and changes it as the
 * app registers customers and clients, sells bundles and receives stock.
 *
 * Usage: java Portal.java <key store> <seed file> [pid]; with a pid it ends when that process ends.
 * start.sh makes the key store and starts it.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Portal {

    static final char[] PASSWORD = "portal".toCharArray();

    static final Map<String, BigDecimal> balances = new HashMap<>();
    static final List<Map<String, String>> bundles = new ArrayList<>();
    /** Statement entries by agent, each with the keys the statement screens read. */
    static final Map<String, List<Map<String, String>>> statements = new HashMap<>();
    /** Registered customers by username, which is their cell number. */
    static final Map<String, Map<String, String>> customers = new HashMap<>();
    /** Registered clients, each pending under the agent who registered it. */
    static final List<Map<String, String>> clients = new ArrayList<>();
    static final Map<String, Map<String, String>> orders = new HashMap<>();
    static final Map<String, Map<String, String>> batches = new HashMap<>();
    static long lastTransaction;

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Paths.get(args[1]))) {
            String[] f = line.split("\t", -1);
            switch (f[0]) {
                case "agent":
                    balances.put(f[1], new BigDecimal(f[2]));
                    break;
                case "bundle":
                    bundles.add(row("Network", f[1], "ProductCode", f[2], "Description", f[3], "Price", f[4]));
                    break;
                case "statement":
                    lastTransaction = Math.max(lastTransaction, Long.parseLong(f[2]));
                    record(f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10]);
                    break;
                case "order":
                    orders.put(f[1], row("QTY", f[2], "Date", f[3], "INVNUMBER", f[4], "OrderStatus", f[5]));
                    break;
                case "batch":
                    batches.put(f[1], row("network", f[2], "count", f[3], "sold_warehouse", f[4], "Date", f[5]));
                    break;
                default:
                    // comments and blank lines
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/app/", Portal::handle);
        server.start();
        if (args.length > 2) {
            long parent = Long.parseLong(args[2]);
            while (ProcessHandle.of(parent).map(ProcessHandle::isAlive).orElse(false)) {
                Thread.sleep(1000);
            }
            System.exit(0);
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        String[] p = exchange.getRequestURI().getRawPath().substring("/app/".length()).split("/", -1);
        for (int i = 0; i < p.length; i++) {
            // each segment decoded on its own, so that an encoded "/" stays inside its segment
            p[i] = URLDecoder.decode(p[i].replace("+", "%2B"), "UTF-8");
        }
        String reply;
        int code = 200;
        try {
            reply = answer(p, exchange);
        } catch (ArrayIndexOutOfBoundsException e) {
            reply = status("ERROR", "Incomplete request");
        }
        if (reply == null) {
            code = 404;
            reply = status("ERROR", "Unknown request");
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The reply to path segments p (after /app/), or null for a path the portal doesn't serve. */
    static String answer(String[] p, HttpExchange exchange) throws IOException {
        switch (p[0]) {
            case "account": {
                BigDecimal balance = balances.get(p[4]);
                return balance == null ? status("ERROR", "Unknown agent")
                        : json(row("Status", "SUCCESS", "Balance", balance.toPlainString()));
            }
            case "getbundles":
                return array(bundles.stream().filter(b -> b.get("Network").equals(p[4])).collect(Collectors.toList()));
            case "bundle":
                return sell(p[2], p[4], p[5], p[6]);
            case "statement":
                return array(statements.getOrDefault(p[4], new ArrayList<>()).stream()
                        .map(e -> pick(e, "Transaction_Ref", "Date_import", "Transaction_ID", "Transaction_Type", "total"))
                        .collect(Collectors.toList()));
            case "vstatement":
                for (List<Map<String, String>> entries : statements.values()) {
                    for (Map<String, String> entry : entries) {
                        if (entry.get("Transaction_ID").equals(p[4])) {
                            return with("SUCCESS", "Transaction found", entry);
                        }
                    }
                }
                return status("ERROR", "No transaction " + p[4]);
            case "register":
                if (!exchange.getRequestMethod().equals("POST")) {
                    return null;
                }
                Map<String, String> form = form(exchange);
                if (p[1].equals("register.php")) {
                    return registerCustomer(form);
                }
                return p[1].equals("registeragent.php") ? registerClient(form) : null;
            case "getcustomer": {
                Map<String, String> customer = customers.get(p[1]);
                return customer == null ? status("ERROR", "Unknown customer " + p[1])
                        : with("SUCCESS", "Customer found", customer);
            }
            case "updatecustomer": {
                Map<String, String> customer = customers.get(p[7]);
                if (customer == null) {
                    return status("ERROR_UPDATE", "No customer " + p[7] + " to update");
                }
                customer.putAll(row("FirstName", p[1], "LastName", p[2], "Internal_Id", p[3], "ID", p[4],
                        "Country", p[5].replace('_', ' '), "Email", p[6]));
                return status("SUCCESS_UPDATE", "Your details have been updated");
            }
            case "pendingcust":
                return array(clients.stream().filter(c -> c.get("Agent").equals(p[4])).collect(Collectors.toList()));
            case "receivestock":
                if (orders.containsKey(p[4])) {
                    orders.get(p[4]).put("OrderStatus", "Received");
                }
                // the reply is that of vieworderdetails
            case "vieworderdetails":
                return orders.containsKey(p[4]) ? with("SUCCESS", "Order " + p[4], orders.get(p[4]))
                        : status("ERROR", "Unknown order " + p[4]);
            case "viewbatchdetails":
                return batches.containsKey(p[4]) ? with("SUCCESS", "Batch " + p[4], batches.get(p[4]))
                        : status("ERROR", "Unknown batch " + p[4]);
            default:
                return null;
        }
    }

    /** Sells a network's bundle to a cell number, paid from the agent's balance. */
    static String sell(String agent, String cell, String productCode, String network) {
        Map<String, String> bundle = bundles.stream()
                .filter(b -> b.get("Network").equals(network) && b.get("ProductCode").equals(productCode))
                .findFirst().orElse(null);
        BigDecimal balance = balances.get(agent);
        if (bundle == null) {
            return status("ERROR", "No product " + productCode + " for " + network);
        }
        if (balance == null) {
            return status("ERROR", "Unknown agent");
        }
        BigDecimal price = new BigDecimal(bundle.get("Price"));
        if (balance.compareTo(price) < 0) {
            return status("ERROR", "Insufficient balance");
        }
        balances.put(agent, balance.subtract(price));
        String id = String.valueOf(++lastTransaction);
        record(agent, id, "Bundle", bundle.get("Price"),
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                network + " " + bundle.get("Description") + " " + cell, "", "", network, cell);
        return status("SUCCESS", "Transaction " + id + " complete");
    }

    static String registerCustomer(Map<String, String> form) {
        for (Map<String, String> customer : customers.values()) {
            if (customer.get("Internal_Id").equals(form.get("cellnumber")) || customer.get("ID").equals(form.get("IDnumber"))) {
                return status("ERROR", "This cell or ID number is already registered");
            }
        }
        customers.put(form.get("cellnumber"), row("FirstName", form.get("firstname"), "LastName", form.get("lastname"),
                "ID", form.get("IDnumber"), "Internal_Id", form.get("cellnumber"), "Email", form.get("email"),
                "Country", form.get("country")));
        return status("SUCCESS", "Registration successful, you can now log in");
    }

    static String registerClient(Map<String, String> form) {
        for (Map<String, String> client : clients) {
            if (client.get("Cellnumber").equals(form.get("cellnumber"))) {
                return json(row("Status", "ERROR", "Description", "cell number already registered", "customer", ""));
            }
        }
        String customer = String.valueOf(clients.size() + 1);
        clients.add(row("Customer_ID", customer, "Agent", form.get("username"), "FirstName", form.get("firstname"),
                "LastName", form.get("lastname"), "Cellnumber", form.get("cellnumber"), "IDnumber", form.get("IDnumber"),
                "Email", form.get("email"), "Business", form.get("business"), "Type", form.get("type"),
                "Address", form.get("streetnumber") + " " + form.get("streetname") + ", " + form.get("suburb") + ", "
                        + form.get("postal") + ", " + form.get("country"),
                "Lat", form.get("lat"), "Long", form.get("long")));
        return json(row("Status", "SUCCESS", "Description", "Client registered", "customer", customer));
    }

    static void record(String agent, String id, String type, String amount, String date, String description,
                       String voucher, String token, String network, String number) {
        statements.computeIfAbsent(agent, a -> new ArrayList<>()).add(row("Transaction_ID", id,
                "Transaction_Ref", id + " " + description, "Transaction_Type", type, "total", amount,
                "Date_import", date, "Voucher_ID", voucher, "Session_ID", token, "Network", network, "Number", number));
    }

    /** The text fields of a multipart/form-data body. */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new HashMap<>();
        for (String part : body.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
            if (head >= 0 && name >= 0) {
                fields.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(head + 4, part.length() - 2));
            }
        }
        return fields;
    }

    static Map<String, String> row(String... keysAndValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        }
        return row;
    }

    static Map<String, String> pick(Map<String, String> from, String... keys) {
        Map<String, String> row = new LinkedHashMap<>();
        for (String key : keys) {
            row.put(key, from.get(key));
        }
        return row;
    }

    static String with(String status, String description, Map<String, String> fields) {
        Map<String, String> reply = row("Status", status, "Description", description);
        reply.putAll(fields);
        return json(reply);
    }

    static String status(String status, String description) {
        return json(row("Status", status, "Description", description));
    }

    static String array(List<Map<String, String>> rows) {
        return rows.stream().map(Portal::json).collect(Collectors.joining(",", "[", "]"));
    }

    static String json(Map<String, String> row) {
        return row.entrySet().stream().map(e -> quote(e.getKey()) + ":" + quote(e.getValue()))
                .collect(Collectors.joining(",", "{", "}"));
    }

    static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < ' ') {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }
}
