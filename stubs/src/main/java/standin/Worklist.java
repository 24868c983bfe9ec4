/*
 * Stand-in for the enterprise server's data: the users, their workflow notifications (with lists, detail
 * regions, history and attachments), entity attachments, directory partitions and responsibilities. It is held
 * in memory, seeded at start from a data file (stubs/data/worklist.xml), and changed by the requests.
 */
package standin;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The worklist state. Every public operation is synchronized on the instance.
 */
class Worklist {

    static class User {
        String name, password, display, email, partition;
        /** The roles and privileges the access control service answers. */
        List<String> roles, privileges;
    }

    static class Resp {
        String user, id, applId, secGroupKey, display, app;
    }

    /** A document: an entity attachment (FND) or a notification's workflow attachment. */
    static class Doc {
        String id, name, entity, datatype, title, description, fileName, by, created, updated;
        String[] pk = new String[5];
        String text;
        byte[] content;
    }

    static class Ntf {
        String id, to, from, list, subject, type, status = "OPEN", sent, due, hideMoreInfo = "N", sigPolicy = "";
        /** Set while more information is requested: the owner who asked and the question. */
        String askedBy, question;
        /** The comment sent with the notification, or null. */
        String comment;
        String closedBy;
        List<String[]> results = new ArrayList<String[]>(); // code, type, label
        List<String[]> actions = new ArrayList<String[]>(); // code, label
        List<String[]> header = new ArrayList<String[]>(); // name, value
        List<Element> regions = new ArrayList<Element>();
        List<String[]> history = new ArrayList<String[]>(); // date, action, from, to, comment
        List<String> fndDocs = new ArrayList<String>();
        List<Doc> wfDocs = new ArrayList<Doc>();
    }

    static final SimpleDateFormat ISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    static {
        ISO.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    final Map<String, User> users = new LinkedHashMap<String, User>();
    final List<Resp> resps = new ArrayList<Resp>();
    final Map<String, String[]> lists = new LinkedHashMap<String, String[]>(); // key -> icon, label
    final Map<String, String> partitions = new LinkedHashMap<String, String>();
    final Map<String, Ntf> ntfs = new LinkedHashMap<String, Ntf>();
    final Map<String, Doc> docs = new LinkedHashMap<String, Doc>();
    final File dataDir;

    /**
     * Reads the data file. Dates written as a signed number of days ("-3", "+2") are taken from now.
     */
    Worklist(File dataFile) throws Exception {
        dataDir = dataFile.getAbsoluteFile().getParentFile();
        Element root =
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile).getDocumentElement();
        for (Element e : children(root, "user")) {
            User u = new User();
            u.name = e.getAttribute("name").toUpperCase();
            u.password = e.getAttribute("password");
            u.display = e.getAttribute("display");
            u.email = e.getAttribute("email");
            u.partition = e.getAttribute("partition");
            u.roles = words(e.getAttribute("roles"));
            u.privileges = words(e.getAttribute("privileges"));
            users.put(u.name, u);
        }
        for (Element e : children(root, "partition"))
            partitions.put(e.getAttribute("name"), e.getTextContent().trim());
        for (Element e : children(root, "list"))
            lists.put(e.getAttribute("key"), new String[] { e.getAttribute("icon"), e.getTextContent().trim() });
        for (Element e : children(root, "responsibility")) {
            Resp r = new Resp();
            r.user = e.getAttribute("user").toUpperCase();
            r.id = e.getAttribute("id");
            r.applId = e.getAttribute("applId");
            r.secGroupKey = e.getAttribute("securityGroup");
            r.app = e.getAttribute("app");
            r.display = e.getTextContent().trim();
            resps.add(r);
        }
        for (Element e : children(root, "document")) {
            Doc d = readDoc(e);
            d.entity = e.getAttribute("entity");
            for (int i = 0; i < 5; i++)
                d.pk[i] = e.getAttribute("pk" + (i + 1));
            docs.put(d.id, d);
        }
        for (Element e : children(root, "notification")) {
            Ntf n = new Ntf();
            n.id = e.getAttribute("id");
            n.to = e.getAttribute("to").toUpperCase();
            n.from = e.getAttribute("from").toUpperCase();
            n.list = e.getAttribute("list");
            n.type = e.getAttribute("type");
            n.sent = date(e.getAttribute("sent"));
            n.due = date(e.getAttribute("due"));
            if (e.hasAttribute("status"))
                n.status = e.getAttribute("status");
            if (e.hasAttribute("hideMoreInfo"))
                n.hideMoreInfo = e.getAttribute("hideMoreInfo");
            n.sigPolicy = e.getAttribute("sigPolicy");
            n.subject = children(e, "subject").get(0).getTextContent().trim();
            for (Element c : children(e, "comment"))
                n.comment = c.getTextContent().trim();
            for (Element c : children(e, "result"))
                n.results.add(new String[] { c.getAttribute("code"), c.getAttribute("type"), c.getTextContent().trim() });
            for (Element c : children(e, "action"))
                n.actions.add(new String[] { c.getAttribute("code"), c.getTextContent().trim() });
            for (Element c : children(e, "header"))
                n.header.add(new String[] { c.getAttribute("name"), c.getTextContent().trim() });
            n.regions.addAll(children(e, "region"));
            for (Element c : children(e, "history"))
                n.history.add(new String[] { date(c.getAttribute("date")), c.getAttribute("action"),
                                             c.getAttribute("from"), c.getAttribute("to"), c.getTextContent().trim() });
            for (Element c : children(e, "attachment"))
                n.fndDocs.add(c.getAttribute("document"));
            for (Element c : children(e, "wfattachment"))
                n.wfDocs.add(readDoc(c));
            ntfs.put(n.id, n);
        }
    }

    private Doc readDoc(Element e) throws Exception {
        Doc d = new Doc();
        d.id = e.getAttribute("id");
        d.name = e.getAttribute("name");
        d.datatype = e.hasAttribute("datatype") ? e.getAttribute("datatype") : "FILE";
        d.title = e.getAttribute("title");
        d.description = e.getAttribute("description");
        d.fileName = e.getAttribute("file");
        d.by = e.getAttribute("by");
        d.created = date(e.getAttribute("created"));
        d.updated = date(e.getAttribute("updated"));
        d.text = e.getTextContent().trim();
        if ("FILE".equals(d.datatype) && d.fileName.length() > 0)
            d.content = Files.readAllBytes(new File(new File(dataDir, "files"), d.fileName).toPath());
        return d;
    }

    static List<Element> children(Element parent, String name) {
        List<Element> out = new ArrayList<Element>();
        for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling())
            if (c.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(c.getNodeName())))
                out.add((Element)c);
        return out;
    }

    /** The words of an attribute, none for an empty one. */
    static List<String> words(String v) {
        return v.isBlank() ? List.of() : List.of(v.trim().split("\\s+"));
    }

    static String date(String v) {
        if (v == null || v.isEmpty())
            return "";
        if (v.matches("[+-]?\\d+"))
            return now(Long.parseLong(v.replace("+", "")) * 86400000L);
        return v;
    }

    static String now(long offset) {
        synchronized (ISO) {
            return ISO.format(new Date(System.currentTimeMillis() + offset));
        }
    }

    /** The user whose name and password match, or null. */
    synchronized User check(String name, String password) {
        User u = name == null ? null : users.get(name.toUpperCase());
        return u != null && u.password.equals(password) ? u : null;
    }

    String display(String user) {
        User u = users.get(user);
        return u == null ? user : u.display;
    }

    /**
     * The notifications of one list for a user, filtered by status and search term and ordered as asked.
     * CLOSED gives the notifications the user closed.
     */
    synchronized List<Ntf> search(String user, String listKey, String status, String term, String orderBy) {
        List<Ntf> out = new ArrayList<Ntf>();
        String t = term == null ? "" : term.toLowerCase();
        for (Ntf n : ntfs.values()) {
            boolean mine = "CLOSED".equals(status) ? user.equals(n.closedBy) || ("CLOSED".equals(n.status) && user.equals(n.to))
                                                   : user.equals(n.to);
            if (!mine || !status.equals(n.status))
                continue;
            if (!"OPEN_NOTIFICATIONS_KEY".equals(listKey) && !"COMPLETED_NOTIFICATIONS_KEY".equals(listKey) &&
                !listKey.equals(n.list))
                continue;
            if (t.length() > 0 && !n.subject.toLowerCase().contains(t) && !display(n.from).toLowerCase().contains(t) &&
                !n.id.equals(term))
                continue;
            out.add(n);
        }
        final boolean bySender = orderBy != null && orderBy.startsWith("FROM_ROLE");
        out.sort((a, b) -> {
            int c = bySender ? display(a.from).compareTo(display(b.from)) : 0;
            return c != 0 ? c : b.sent.compareTo(a.sent);
        });
        return out;
    }

    /** Open notifications of a user per list key, with the total under OPEN_NOTIFICATIONS_KEY. */
    synchronized Map<String, Integer> counts(String user) {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (String key : lists.keySet())
            counts.put(key, 0);
        for (Ntf n : ntfs.values()) {
            if (!user.equals(n.to) || !"OPEN".equals(n.status))
                continue;
            counts.merge("OPEN_NOTIFICATIONS_KEY", 1, Integer::sum);
            if (counts.containsKey(n.list))
                counts.merge(n.list, 1, Integer::sum);
        }
        counts.put("COMPLETED_NOTIFICATIONS_KEY", search(user, "COMPLETED_NOTIFICATIONS_KEY", "CLOSED", "", null).size());
        return counts;
    }

    /** The notification if the user may see it: its recipient, the one who closed it or asked about it. */
    synchronized Ntf get(String user, String id) throws Fault {
        Ntf n = id == null ? null : ntfs.get(id);
        if (n == null || !(user.equals(n.to) || user.equals(n.closedBy) || user.equals(n.askedBy)))
            throw new Fault("VALIDATION_ERROR", "WFNTF_ID:Notification " + id + " is not in your worklist.");
        return n;
    }

    private Ntf open(String user, String id) throws Fault {
        Ntf n = get(user, id);
        if (!"OPEN".equals(n.status) || !user.equals(n.to))
            throw new Fault("VALIDATION_ERROR", "WFNTF_CLOSED:Notification " + id + " is no longer open for you.");
        return n;
    }

    /** Closes the notification with one of its result codes. */
    synchronized void respond(String user, String id, String code, String comment) throws Fault {
        Ntf n = open(user, id);
        if (n.askedBy != null)
            throw new Fault("VALIDATION_ERROR", "WFNTF_MOREINFO:Answer the request for information first.");
        String[] result = null;
        for (String[] r : n.results)
            if (r[0].equals(code))
                result = r;
        if (result == null)
            throw new Fault("VALIDATION_ERROR", "WFNTF_RESULT:" + code + " is not a valid response.");
        n.status = "CLOSED";
        n.closedBy = user;
        n.history.add(new String[] { now(0), result[2], display(user), "", comment });
    }

    /** Sends the notification to another user (DELEGATE or TRANSFER). */
    synchronized void reassign(String user, String id, String type, String newRole, String comment) throws Fault {
        Ntf n = open(user, id);
        User to = newRole == null ? null : users.get(newRole.toUpperCase());
        if (to == null || to.name.equals(user))
            throw new Fault("VALIDATION_ERROR", "WFNTF_ROLE:" + newRole + " is not a valid assignee.");
        if (!"DELEGATE".equals(type) && !"TRANSFER".equals(type))
            throw new Fault("VALIDATION_ERROR", "WFNTF_REASSIGN:Reassign type must be DELEGATE or TRANSFER.");
        n.to = to.name;
        n.history.add(new String[] { now(0), "DELEGATE".equals(type) ? "Delegate" : "Transfer", display(user),
                                     to.display, comment });
    }

    /** Users who took part in the notification and can be asked for more information. */
    synchronized List<User> parties(String user, String id) throws Fault {
        Ntf n = get(user, id);
        List<User> out = new ArrayList<User>();
        List<String> names = new ArrayList<String>();
        names.add(n.from);
        for (String[] h : n.history) {
            names.add(h[2]);
            names.add(h[3]);
        }
        for (String name : names)
            for (User u : users.values())
                if ((u.name.equals(name) || u.display.equals(name)) && !u.name.equals(user) && !out.contains(u))
                    out.add(u);
        return out;
    }

    /** Moves the notification to a party with a question; it comes back when answered. */
    synchronized void requestInfo(String user, String id, String role, String question) throws Fault {
        Ntf n = open(user, id);
        boolean party = false;
        for (User u : parties(user, id))
            party |= u.name.equalsIgnoreCase(role);
        if (!party)
            throw new Fault("VALIDATION_ERROR", "WFNTF_ROLE:" + role + " cannot be asked about this notification.");
        n.askedBy = user;
        n.question = question;
        n.to = role.toUpperCase();
        n.history.add(new String[] { now(0), "Request Information", display(user), display(n.to), question });
    }

    synchronized void provideInfo(String user, String id, String answer) throws Fault {
        Ntf n = open(user, id);
        if (n.askedBy == null)
            throw new Fault("VALIDATION_ERROR", "WFNTF_NOQUESTION:No information was requested from you.");
        n.history.add(new String[] { now(0), "Answer", display(user), display(n.askedBy), answer });
        n.to = n.askedBy;
        n.askedBy = null;
        n.question = null;
    }

    /** Users of a partition whose name (NAME) or e-mail (EMAIL) contains the text. */
    synchronized List<User> users(String partition, String searchType, String text) {
        List<User> out = new ArrayList<User>();
        String t = text == null ? "" : text.toLowerCase();
        for (User u : users.values()) {
            if (partition != null && partition.length() > 0 && !partition.equals(u.partition))
                continue;
            String v = "EMAIL".equals(searchType) ? u.email : u.display + " " + u.name;
            if (v.toLowerCase().contains(t))
                out.add(u);
        }
        return out;
    }

    /** Entity attachments whose entity name and given key values match. */
    synchronized List<Doc> entityDocs(String entity, String[] pk) {
        List<Doc> out = new ArrayList<Doc>();
        for (Doc d : docs.values()) {
            boolean match = d.entity.equals(entity);
            for (int i = 0; i < 5 && match; i++)
                match = pk[i] == null || pk[i].equals(d.pk[i]);
            if (match)
                out.add(d);
        }
        return out;
    }

    /** A notification's workflow attachment by its name. */
    synchronized Doc wfDoc(String user, String id, String name) throws Fault {
        for (Doc d : get(user, id).wfDocs)
            if (d.name.equals(name))
                return d;
        for (String docId : get(user, id).fndDocs)
            if (docId.equals(name))
                return docs.get(docId);
        throw new Fault("VALIDATION_ERROR", "WFNTF_ATTACHMENT:No attachment " + name + ".");
    }

    /** A failure the server reports in the reply body. */
    static class Fault extends Exception {
        final String code;

        Fault(String code, String reason) {
            super(reason);
            this.code = code;
        }
    }
}
