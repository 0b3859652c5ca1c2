/*
 * Stand-in for the app's back-end (sign-in service, update server, upload server), which can't be had here.
 * One loopback HTTP server: the sign-in service answers from the accounts in accounts.txt beside this file;
 * the update server serves the version and apk it is given; the upload server checks each file's hashes
 * and keeps it in uploadDir. Started by the start and by the tests.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BackendServer {
    /** versionName that the update server reports */
    public volatile String version = "1.0.0";
    /** apk that the update server hands out, none: 404 */
    public volatile byte[] apk = new byte[0];
    /** salt of the upload hash */
    public volatile String salt = "YOUR_UPLOAD_SALT";
    /** verification codes sent, by account */
    public final Map<String, String> codes = new HashMap<>();

    private final HttpServer server;
    private final List<String[]> accounts = new ArrayList<>();
    private final File uploadDir;

    public BackendServer(File accountsFile, File uploadDir) throws IOException {
        for (String line : Files.readAllLines(accountsFile.toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                accounts.add(line.split("\t", -1));
            }
        }
        this.uploadDir = uploadDir;
        uploadDir.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        int status = 200;
        byte[] answer;
        try {
            if (path.startsWith("/download/")) {
                if (path.endsWith("_output.json")) {
                    answer = ("[{\"apkData\":{\"versionName\":\"" + version + "\"}}]\n").getBytes(StandardCharsets.UTF_8);
                } else if (apk != null) {
                    answer = apk;
                } else {
                    status = 404;
                    answer = new byte[0];
                }
            } else if (path.equals("/cvupload/upload")) {
                answer = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                answer = signIn(path, new JSONObject(new String(body, StandardCharsets.UTF_8))).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            answer = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static JSONObject result(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private synchronized JSONObject signIn(String path, JSONObject request) throws Exception {
        switch (path) {
            case "/api/auth/account/check": {
                JSONArray info = new JSONArray();
                for (String[] a : accounts) {
                    if (a[0].equals(request.getString("username"))) {
                        info.put(new JSONObject().put("id", a[2]).put("name", a[3]));
                    }
                }
                return result(200, "ok").put("data", new JSONObject().put("count", info.length())
                        .put("account", new JSONObject().put("info", info)));
            }
            case "/api/auth/login": {
                for (String[] a : accounts) {
                    if (a[0].equals(request.getString("username")) && a[2].equals(request.getString("uid"))
                            && a[1].equals(request.getString("password"))) {
                        JSONObject user = new JSONObject().put("id", a[2]).put("name", a[3]).put("mobile", a[4])
                                .put("email", a[5]).put("isDonePersonInfo", a[6]).put("birthday", "1990-01-01")
                                .put("gender", "1").put("city_id", "1").put("country_id", "1").put("state_id", "1");
                        return result(200, "ok").put("data", new JSONObject().put("token", "token" + a[2]).put("user_info", user));
                    }
                }
                return result(401, "wrong account or password");
            }
            case "/api/user/project/isauthed": {
                for (String[] a : accounts) {
                    if (a[2].equals(request.getString("uid")) && a[7].equals("1")) {
                        return result(200, "authorised");
                    }
                }
                return result(403, "not authorised");
            }
            case "/api/user/sms":
            case "/api/user/email": {
                String target = request.has("mobile") ? request.getString("mobile") : request.getString("email");
                for (String[] a : accounts) {
                    if (a[0].equals(target)) {
                        String code = String.format("%06d", new Random().nextInt(1000000));
                        codes.put(target, code);
                        System.out.println("BackendServer: code for " + target + " is " + code);
                        return result(200, "sent");
                    }
                }
                return result(404, "unknown account");
            }
            case "/api/user/pwd/forget": {
                String username = request.getString("username");
                String pwd = request.getString("pwd_new");
                if (!request.getString("code").equals(codes.get(username)) || !pwd.equals(request.getString("pwd_new_confirm"))) {
                    return result(400, "wrong code or password");
                }
                for (String[] a : accounts) {
                    if (a[0].equals(username)) {
                        a[1] = pwd;
                    }
                }
                codes.remove(username);
                return result(200, "changed");
            }
            default:
                return result(404, "no such service");
        }
    }

    /**
     * multipart/form-data: keeps the file when its MD5 is file_hash and upload_hash is MD5(file_hash + salt)
     */
    private JSONObject upload(String contentType, byte[] body) throws Exception {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        byte[] content = null;
        for (String part : text.split(boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                content = value;
            } else {
                fields.put(name, new String(value, StandardCharsets.UTF_8));
            }
        }
        String fileHash = fields.get("file_hash");
        if (content == null || !md5(content).equals(fileHash)
                || !md5((fileHash + salt).getBytes(StandardCharsets.UTF_8)).equals(fields.get("upload_hash"))) {
            return new JSONObject().put("result", "1").put("msg", "hash check failed");
        }
        FileOutputStream out = new FileOutputStream(new File(uploadDir, new File(fileName).getName()));
        out.write(content);
        out.close();
        return new JSONObject().put("result", "0").put("msg", "upload ok");
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
