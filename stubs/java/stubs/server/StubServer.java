/*
 * Stand-in for the business server that the app calls at /GBOIS/IF_GB_002.jsp .. IF_GB_014.jsp,
 * for runs and tests on this machine. It listens on 127.0.0.1 only, reads the POST form
 * reqComm/reqSecu/reqBody and answers each endpoint from the data in stubs/server/data.txt (read
 * from the class path) and the request. Registrations and memos are kept in memory until it stops.
 * Start: java -cp <classes>:stubs/resources stubs.server.StubServer [port] (default: -Dstub.port or 18081).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final Charset EUC_KR = Charset.forName("EUC-KR");
    private static final Pattern PATH = Pattern.compile("/GBOIS/IF_GB_(\\d{3})\\.jsp");
    private static final Map<String, String> NONE = Map.of();

    private final HttpServer http;
    /** Rows of the data file by type, each a map from column name to value; "reg" holds the registrations. */
    private final Map<String, List<Map<String, String>>> data = new HashMap<>();
    /** Memos by business number + "|" + yyyyMM. */
    private final Map<String, String> memos = new HashMap<>();
    private int nextInstId = 1001;

    private StubServer(int port) throws IOException {
        load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/GBOIS/", this::handle);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 18081);
        start(port);
        System.out.println("StubServer listening on http://127.0.0.1:" + port + "/GBOIS/");
    }

    private void load() throws IOException {
        Map<String, String[]> heads = new HashMap<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("data.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] f = line.strip().split("\\|", -1);
                if (f[0].startsWith("@")) {
                    heads.put(f[0].substring(1), f);
                    continue;
                }
                String[] h = heads.get(f[0]);
                if (h == null || h.length != f.length) throw new IOException("data.txt: bad line " + line);
                Map<String, String> row = new HashMap<>();
                for (int i = 1; i < h.length; i++) row.put(h[i], f[i]);
                rows(f[0]).add(row);
            }
        }
        for (Map<String, String> reg : rows("reg")) reg.put("SL_INST_ID", Integer.toString(nextInstId++));
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] body;
        try {
            Matcher m = PATH.matcher(ex.getRequestURI().getPath());
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            String reply = m.matches() ? answer(m.group(1), form) : null;
            if (reply == null) status = 404;
            body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The reply body of endpoint IF_GB_{ep}, or null for an endpoint that does not exist. */
    private synchronized String answer(String ep, Map<String, String> form) {
        String mbl = new In(form.get("reqComm")).get("MBL_NO");
        In in = new In(form.get("reqBody"));
        Out o = new Out();
        if (ep.equals("002")) {
            Map<String, String> emp = one("emp", "EMP_NO", in.get("EMP_ID"));
            String pwd = in.get("PWD");
            boolean ok = emp != null && emp.get("PWD").equals(pwd);
            o.head(mbl, ok ? "000" : emp == null ? "L01" : "L02",
                    ok ? "success" : emp == null ? "등록되지 않은 사원번호입니다." : "비밀번호가 일치하지 않습니다.");
            o.row(ok ? emp : NONE, "EMP_NO", "EMP_NM", "BR_NM", "PST_NM", "AUTH_TYP_CD", "AUTH_TYP_NM");
            return o.f("DEAL_ENTPR_CNT", ok ? all("biz", "EMP_NO", emp.get("EMP_NO")).size() : 0).toString();
        }
        String empNo = in.get("EMP_NO");
        in.get("AUTH_TYP_CD");
        switch (ep) {
            case "003": {
                List<Map<String, String>> prds = rows("prd");
                o.head(mbl, "000", "success").f("DATA_CNT", prds.size());
                for (Map<String, String> p : prds) o.row(p, "TAG_ENTPR_NO", "TAG_PRD_NO", "TAG_PRD_NM");
                return o.toString();
            }
            case "004": {
                List<Map<String, String>> bizs = all("biz", "EMP_NO", empNo), whsas = new ArrayList<>(), keymen = new ArrayList<>();
                o.head(mbl, "000", "success").f("DATA_CNT", bizs.size());
                for (Map<String, String> b : bizs) {
                    o.row(b, "BIZ_NO", "BIZ_NM", "BIZ_BIZER_NO", "RPSER_NM", "TEL_NO", "AR_ID", "AR_NM", "BIZ_ADDR", "EMP_NO", "CAPBL_QTY", "AC_QTY");
                    whsas.addAll(all("whsa", "BIZ_NO", b.get("BIZ_NO")));
                    keymen.addAll(all("keyman", "BIZ_NO", b.get("BIZ_NO")));
                }
                o.f("WHSA_DATA_CNT", whsas.size());
                for (Map<String, String> w : whsas)
                    o.f("BIZ_NOB", w.get("BIZ_NO")).row(w, "WHSA_NO", "WHSA_NM", "WHSA_TEL_NO", "WHSA_BIZER_NO");
                o.f("KEY_MAN_DATA_CNT", keymen.size());
                for (Map<String, String> k : keymen)
                    o.f("BIZ_KEY_MAN_ID", k.get("BIZ_KEY_MAN_ID")).f("BIZ_NOA", k.get("BIZ_NO"))
                            .f("BIZ_NMA", one("biz", "BIZ_NO", k.get("BIZ_NO")).get("BIZ_NM"))
                            .row(k, "KEY_MAN_NM", "RCPENT", "RCP_TYP_CD", "RCP_TYP_CD_NM", "BN_TYP_CD", "BN_TYP_CD_NM", "ACN_NO", "MBL_NO");
                return o.toString();
            }
            case "005": {
                Map<String, String> biz = one("biz", "BIZ_NO", in.get("BIZ_NO"));
                String date = in.get("MBL_DATE");
                in.get("DATA_CNT");
                List<String> tags = tags(in);
                List<Map<String, String>> out = new ArrayList<>();
                boolean valid = biz != null && date.matches("\\d{8}");
                for (String tag : valid ? tags : List.<String>of()) {
                    Map<String, String> r = tagRow(tag, biz), prd = product(tag), reg = one("reg", "TAG_NO", tag);
                    r.put("INST_DATE", date);
                    if (prd == null) {
                        status(r, "", "", "등록되지 않은 제품의 태그입니다.", "NO");
                    } else if (reg != null) {
                        status(r, "110", "등록", "이미 등록된 태그입니다.", "NO");
                        r.put("RL_SL_BIZ_NO", reg.get("BIZ_NO"));
                        r.put("RL_SL_BIZ_NM", one("biz", "BIZ_NO", reg.get("BIZ_NO")).get("BIZ_NM"));
                        r.put("RL_INST_DATE", reg.get("INST_DATE"));
                    } else {
                        register(tag, biz.get("BIZ_NO"), date, empNo);
                        status(r, "110", "등록", "정상 등록되었습니다.", "OK");
                    }
                    out.add(r);
                }
                if (!valid) o.head(mbl, "A01", "업소 또는 판매일자가 올바르지 않습니다.");
                else if (tags.isEmpty()) o.head(mbl, "A02", "전송된 태그가 없습니다.");
                else o.head(mbl, "000", "success");
                o.sums(count(biz, date, date), biz).f("SL_INST_SUM_QTY", out.stream().filter(r -> r.get("SL_INQ_RSL_YN").equals("OK")).count());
                o.f("DATA_CNT", out.size());
                for (Map<String, String> r : out)
                    o.row(r, "PRD_ID", "PRD_NM", "PRD_BON", "BOX_QTY", "PURPOS_TYP_CD", "PURPOS_TYP_CD_NM", "VOL", "BIZ_NO", "BIZ_NM",
                            "STS_TYP_CD", "STS_TYP_CD_NM", "TAG_NO", "RL_SL_BIZ_NO", "RL_SL_BIZ_NM", "RL_INST_DATE", "SL_INQ_RSL",
                            "WHSA_NO", "WHSA_NM", "INST_DATE", "SL_INQ_RSL_YN", "STKO_DATE");
                return o.toString();
            }
            case "006": {
                String bizNo = in.get("BIZ_NO");
                in.get("MBL_DATE");
                in.get("DATA_CNT");
                List<String> tags = tags(in);
                List<String> cancelled = new ArrayList<>();
                for (String tag : tags) {
                    Map<String, String> reg = one("reg", "TAG_NO", tag);
                    if (reg != null && reg.get("BIZ_NO").equals(bizNo)) {
                        rows("reg").remove(reg);
                        cancelled.add(tag);
                    }
                }
                boolean ok = !cancelled.isEmpty();
                o.head(mbl, ok ? "000" : "A03", ok ? "success" : "취소할 등록 정보가 없습니다.").f("DATA_CNT", tags.size());
                for (String tag : tags) {
                    boolean gone = cancelled.contains(tag);
                    o.f("TAG_NO", tag).f("STS_TYP_CD", gone ? "120" : "").f("STS_TYP_CD_NM", gone ? "취소" : "취소할 등록 정보가 없습니다.");
                }
                return o.toString();
            }
            case "007": {
                Map<String, String> biz = one("biz", "BIZ_NO", in.get("BIZ_NO"));
                String from = in.get("BGN_DATE"), to = in.get("END_DATE");
                Map<String, List<Map<String, String>>> byDate = new TreeMap<>();
                for (Map<String, String> reg : regs(biz, from, to))
                    byDate.computeIfAbsent(reg.get("INST_DATE"), d -> new ArrayList<>()).add(reg);
                int n = count(biz, from, to);
                o.head(mbl, biz == null ? "A01" : "000", biz == null ? "업소 정보가 없습니다." : "success").sums(n, biz).f("SL_INST_SUM_QTY", n);
                o.f("DATA_CNT", byDate.size());
                for (Map.Entry<String, List<Map<String, String>>> e : byDate.entrySet()) {
                    o.f("INST_DATE", e.getKey()).f("DATA_LIST_CNT", e.getValue().size());
                    for (Map<String, String> reg : e.getValue()) {
                        Map<String, String> r = tagRow(reg.get("TAG_NO"), biz);
                        r.put("SL_INST_ID", reg.get("SL_INST_ID"));
                        status(r, "110", "등록", "정상 등록", "OK");
                        o.row(r, "PRD_ID", "PRD_NM", "PRD_BON", "BIZ_NO", "BIZ_NM", "RL_SL_BIZ_NO", "RL_SL_BIZ_NM", "RL_INST_DATE",
                                "BOX_QTY", "PURPOS_TYP_CD", "PURPOS_TYP_CD_NM", "VOL", "STS_TYP_CD", "STS_TYP_CD_NM", "SL_INQ_RSL",
                                "TAG_NO", "SL_INST_ID", "WHSA_NO", "WHSA_NM", "SL_INQ_RSL_YN");
                    }
                }
                return o.toString();
            }
            case "008": {
                String bizNo = in.get("BIZ_NO");
                in.get("DATA_CNT");
                List<Map<String, String>> found = new ArrayList<>();
                int sent = 0;
                for (; in.has("TAG_NO"); sent++) {
                    String tag = in.get("TAG_NO").toUpperCase(Locale.ROOT), id = in.get("INS_ID");
                    Map<String, String> reg = one("reg", "SL_INST_ID", id);
                    if (reg != null && reg.get("TAG_NO").equals(tag) && reg.get("BIZ_NO").equals(bizNo)) found.add(reg);
                }
                boolean ok = sent > 0 && found.size() == sent;
                if (ok) rows("reg").removeAll(found);
                String cd = ok ? "000" : "A04", msg = ok ? "삭제되었습니다." : "삭제할 등록 정보가 없습니다.";
                return o.head(mbl, cd, msg).f("RSL_CD", cd).f("RSL_MSG", msg).toString();
            }
            case "009":
            case "010": {
                String from = in.get("BGN_YYYYMM"), to = in.get("END_YYYYMM");
                boolean valid = from.matches("\\d{6}") && to.matches("\\d{6}");
                int months = valid ? Math.max(0, month(to) - month(from) + 1) : 0;
                List<Map<String, String>> bizs = all("biz", "EMP_NO", empNo), out = new ArrayList<>();
                List<List<Map<String, String>>> pvds = new ArrayList<>();
                int capa = 0, ac = 0, sl = 0, anthr = 0, amt = 0, paid = 0;
                for (Map<String, String> b : bizs) {
                    Map<String, String> r = new HashMap<>(b);
                    int bCapa = num(b.get("CAPBL_QTY")) * months, bAc = num(b.get("AC_QTY")) * months;
                    int bSl = count(b, from + "00", to + "99"), bAnthr = 0, bAmt = 0;
                    for (Map<String, String> a : inMonths(all("anthr", "BIZ_NO", b.get("BIZ_NO")), from, to)) bAnthr += num(a.get("QTY"));
                    List<Map<String, String>> pays = inMonths(all("pay", "BIZ_NO", b.get("BIZ_NO")), from, to);
                    for (Map<String, String> p : pays) bAmt += num(p.get("AMT"));
                    r.put("SEQ", Integer.toString(out.size() + 1));
                    r.put("CAPBL_QTY", Integer.toString(bCapa));
                    r.put("AC_QTY", Integer.toString(bAc));
                    r.put("SL_INST_QTY", Integer.toString(bSl));
                    r.put("ANTHR_INST_QTY", Integer.toString(bAnthr));
                    r.put("SUM_QTY", Integer.toString(bSl + bAnthr));
                    r.put("QTY_DIFF", ep.equals("009") ? Integer.toString(bSl - bAc) : rate(bSl + bAnthr, bAc));
                    r.put("ACHV_RT", rate(bSl, bAc));
                    r.put("DDL_AMT", Integer.toString(bAmt));
                    out.add(r);
                    pvds.add(pays);
                    capa += bCapa;
                    ac += bAc;
                    sl += bSl;
                    anthr += bAnthr;
                    amt += bAmt;
                    paid += pays.isEmpty() ? 0 : 1;
                }
                o.head(mbl, "000", "success");
                if (ep.equals("009")) {
                    o.f("SUM_RFID_QTY", sl).f("SUM_AC_QTY", ac).f("SUM_QTY_DIFF", sl - ac).f("SUM_ACHV_RT", rate(sl, ac))
                            .f("SUM_PGS_ENTPR_CNT", out.size()).f("DATA_CNT", out.size());
                    for (Map<String, String> r : out)
                        o.row(r, "SEQ", "BIZ_NO", "BIZ_NM", "AR_ID", "SIDO", "SIGUNGU", "AC_QTY", "SL_INST_QTY", "QTY_DIFF", "ACHV_RT");
                    return o.toString();
                }
                o.f("SUM_CAPBL_QTY", capa).f("SUM_AC_QTY", ac).f("SUM_RFID_QTY", sl).f("SUM_ANT_IN_QTY", anthr).f("SUM_SUM_QTY", sl + anthr)
                        .f("SUM_QTY_DIFF", rate(sl + anthr, ac)).f("SUM_DDL_AMT", amt).f("SUM_DDL_ENTPR_CNT", paid).f("DATA_CNT", out.size());
                for (int i = 0; i < out.size(); i++) {
                    o.row(out.get(i), "SEQ", "BIZ_NO", "BIZ_NM", "CAPBL_QTY", "AC_QTY", "SL_INST_QTY", "ANTHR_INST_QTY", "SUM_QTY", "QTY_DIFF", "DDL_AMT")
                            .f("PVD_DATA_CNT", pvds.get(i).size());
                    for (Map<String, String> p : pvds.get(i))
                        o.f("BIZ_NOA", p.get("BIZ_NO")).row(p, "BIZ_KEY_MAN_ID", "PVD_STS_TYP_CD", "PVD_STS_TYP_CD_NM", "PAYI_DATE");
                }
                return o.toString();
            }
            case "011": {
                Map<String, String> biz = one("biz", "BIZ_NO", in.get("BIZ_NO"));
                String from = in.get("BGN_DATE"), to = in.get("END_DATE");
                o.head(mbl, biz == null ? "A01" : "000", biz == null ? "업소 정보가 없습니다." : "success").sums(count(biz, from, to), biz);
                String memo = biz == null || from.length() < 6 ? "" : memos.getOrDefault(biz.get("BIZ_NO") + "|" + from.substring(0, 6), "");
                return o.f("MEMO_NOTE", memo).toString();
            }
            case "012": {
                Map<String, String> biz = one("biz", "BIZ_NO", in.get("BIZ_NO"));
                String month = in.get("MEM_YYYYMM"), memo = in.get("MEMO_NOTE");
                boolean ok = biz != null && month.matches("\\d{6}");
                if (ok) memos.put(biz.get("BIZ_NO") + "|" + month, memo);
                return o.head(mbl, ok ? "000" : "A01", ok ? "success" : "업소 또는 월 정보가 올바르지 않습니다.").toString();
            }
            case "013": {
                Map<String, String> biz = one("biz", "BIZ_NO", in.get("BIZ_NO"));
                String month = in.get("EVNT_YYYYMM");
                List<Map<String, String>> events = inMonths(biz == null ? List.of() : all("evnt", "BIZ_NO", biz.get("BIZ_NO")), month, month);
                o.head(mbl, biz == null ? "A01" : "000", biz == null ? "업소 정보가 없습니다." : "success").f("DATA_CNT", events.size());
                for (Map<String, String> ev : events) {
                    Map<String, String> r = new HashMap<>(biz);
                    r.putAll(one("prd", "PRD_ID", ev.get("PRD_ID")));
                    r.putAll(ev);
                    o.row(r, "BIZ_NO", "BIZ_NM", "PRD_ID", "PRD_NM", "VOL", "PRD_BON", "PURPOS_TYP_CD", "PURPOS_TYP_CD_NM",
                            "EVNT_ID", "CAPBL_QTY", "AC_QTY", "CTR_QTY", "UPRC");
                }
                return o.toString();
            }
            case "014": {
                String tag = in.get("TAG_NO");
                Map<String, String> ship = one("ship", "TAG_NO", tag.toUpperCase(Locale.ROOT));
                o.head(mbl, ship == null ? "A05" : "000", ship == null ? "출고 정보가 없는 태그입니다." : "success");
                o.f("SER_NO", ship == null ? "" : ship.get("SER_NO")).f("TAG_NO", tag);
                Map<String, String> whsa = ship == null ? null : one("whsa", "WHSA_NO", ship.get("WHSA_NO"));
                return o.f("WHSA_NM", whsa == null ? "" : whsa.get("WHSA_NM")).f("STKO_DATE", ship == null ? "" : ship.get("STKO_DATE")).toString();
            }
            default:
                return null;
        }
    }

    private List<Map<String, String>> rows(String type) {
        return data.computeIfAbsent(type, t -> new ArrayList<>());
    }

    private Map<String, String> one(String type, String col, String value) {
        List<Map<String, String>> found = all(type, col, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private List<Map<String, String>> all(String type, String col, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : rows(type)) if (row.get(col).equals(value)) found.add(row);
        return found;
    }

    /** The rows whose month (YYYYMM, or the range BGN_YYYYMM..END_YYYYMM) overlaps from..to. */
    private static List<Map<String, String>> inMonths(List<Map<String, String>> rows, String from, String to) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : rows)
            if (r.getOrDefault("BGN_YYYYMM", r.get("YYYYMM")).compareTo(to) <= 0 && r.getOrDefault("END_YYYYMM", r.get("YYYYMM")).compareTo(from) >= 0)
                found.add(r);
        return found;
    }

    /** The registrations of the business whose INST_DATE lies in from..to, in date and then registration order. */
    private List<Map<String, String>> regs(Map<String, String> biz, String from, String to) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> reg : rows("reg"))
            if (biz != null && reg.get("BIZ_NO").equals(biz.get("BIZ_NO"))
                    && reg.get("INST_DATE").compareTo(from) >= 0 && reg.get("INST_DATE").compareTo(to) <= 0) found.add(reg);
        found.sort((a, b) -> a.get("INST_DATE").compareTo(b.get("INST_DATE")));
        return found;
    }

    private int count(Map<String, String> biz, String from, String to) {
        return regs(biz, from, to).size();
    }

    private void register(String tag, String bizNo, String date, String empNo) {
        Map<String, String> reg = new HashMap<>(Map.of("TAG_NO", tag, "BIZ_NO", bizNo, "INST_DATE", date, "EMP_NO", empNo));
        reg.put("SL_INST_ID", Integer.toString(nextInstId++));
        rows("reg").add(reg);
    }

    /** The TAG_NO items that follow, upper-cased. */
    private static List<String> tags(In in) {
        List<String> tags = new ArrayList<>();
        while (in.has("TAG_NO")) tags.add(in.get("TAG_NO").toUpperCase(Locale.ROOT));
        return tags;
    }

    /** A result row for a tag at a business: its product, the business, one box and its shipment. */
    private Map<String, String> tagRow(String tag, Map<String, String> biz) {
        Map<String, String> prd = product(tag), r = new HashMap<>(prd == null ? NONE : prd);
        r.put("BIZ_NO", biz.get("BIZ_NO"));
        r.put("BIZ_NM", biz.get("BIZ_NM"));
        r.put("TAG_NO", tag);
        r.put("BOX_QTY", "1");
        Map<String, String> ship = one("ship", "TAG_NO", tag);
        if (ship != null) {
            Map<String, String> whsa = one("whsa", "WHSA_NO", ship.get("WHSA_NO"));
            r.put("WHSA_NO", ship.get("WHSA_NO"));
            r.put("WHSA_NM", whsa == null ? "" : whsa.get("WHSA_NM"));
            r.put("STKO_DATE", ship.get("STKO_DATE"));
        }
        return r;
    }

    private static void status(Map<String, String> r, String cd, String nm, String rsl, String yn) {
        r.put("STS_TYP_CD", cd);
        r.put("STS_TYP_CD_NM", nm);
        r.put("SL_INQ_RSL", rsl);
        r.put("SL_INQ_RSL_YN", yn);
    }

    /** The product of an SGTIN-96 tag (header 30), by its company prefix and item reference, or null. */
    private Map<String, String> product(String tag) {
        if (!tag.matches("30[0-9A-F]{22}")) return null;
        BigInteger epc = new BigInteger(tag, 16);
        int partition = epc.shiftRight(82).intValue() & 7;
        if (partition > 6) return null;
        int companyBits = new int[]{40, 37, 34, 30, 27, 24, 20}[partition];
        long company = epc.shiftRight(38 + 44 - companyBits).longValue() & ((1L << companyBits) - 1);
        long item = epc.shiftRight(38).longValue() & ((1L << (44 - companyBits)) - 1);
        String companyNo = String.format("%0" + (12 - partition) + "d", company), itemNo = String.format("%0" + (1 + partition) + "d", item);
        for (Map<String, String> p : all("prd", "TAG_ENTPR_NO", companyNo)) if (p.get("TAG_PRD_NO").equals(itemNo)) return p;
        return null;
    }

    /** A yyyyMM month as a count of months. */
    private static int month(String yyyyMM) {
        return num(yyyyMM.substring(0, 4)) * 12 + num(yyyyMM.substring(4));
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** n as a percentage of target with two decimals; "0.00" for no target. */
    private static String rate(int n, int target) {
        return String.format(Locale.ROOT, "%.2f", target == 0 ? 0.0 : n * 100.0 / target);
    }

    /** Reads request items NAME + 3-digit length + value in order; a name that is not next reads as "". */
    private static final class In {
        private final String s;
        private int p;

        In(String s) {
            this.s = s == null ? "" : s;
        }

        boolean has(String name) {
            return s.startsWith(name, p) && s.length() >= p + name.length() + 3 && s.substring(p + name.length(), p + name.length() + 3).matches("\\d{3}");
        }

        String get(String name) {
            if (!has(name)) return "";
            p += name.length();
            int len = Integer.parseInt(s.substring(p, p + 3));
            p += 3;
            String v;
            if (name.equals("MEMO_NOTE")) {
                // the app counts this one in UTF-8 bytes
                byte[] b = s.substring(p).getBytes(StandardCharsets.UTF_8);
                v = new String(b, 0, Math.min(len, b.length), StandardCharsets.UTF_8);
            } else {
                v = s.substring(p, Math.min(p + len, s.length()));
            }
            p += v.length();
            return v;
        }
    }

    /** Writes reply fields KEY + 3-digit EUC-KR byte length + value. */
    private static final class Out {
        private final StringBuilder sb = new StringBuilder();

        Out f(String key, Object value) {
            String v = String.valueOf(value).replace('\r', ' ').replace('\n', ' ');
            sb.append(key).append(String.format("%03d", v.getBytes(EUC_KR).length)).append(v);
            return this;
        }

        Out row(Map<String, String> r, String... keys) {
            for (String k : keys) f(k, r.getOrDefault(k, ""));
            return this;
        }

        Out head(String mbl, String cd, String msg) {
            return f("MBL_NO", mbl).f("RSL_CD", cd).f("RSL_MSG", msg).f("ML", "");
        }

        /** SUM_RFID_QTY, SUM_AC_QTY, SUM_QTY_DIFF and SUM_ACHV_RT of n registrations against the business's AC_QTY. */
        Out sums(int n, Map<String, String> biz) {
            int ac = biz == null ? 0 : num(biz.get("AC_QTY"));
            return f("SUM_RFID_QTY", n).f("SUM_AC_QTY", ac).f("SUM_QTY_DIFF", n - ac).f("SUM_ACHV_RT", rate(n, ac));
        }

        @Override
        public String toString() {
            return sb.toString();
        }
    }
}
