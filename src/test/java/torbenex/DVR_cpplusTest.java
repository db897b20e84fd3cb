package torbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the monitor once as the program does, against the local MariaDB, DVR stand-ins from
 * stubs/ and Debian's Tesseract, and reads back what its workers wrote to dvr_health.
 */
public class DVR_cpplusTest {
    static final String BASEDIR = System.getProperty("basedir");
    static final List<Process> devices = new ArrayList<>();
    static Connection db;

    @BeforeClass
    public static void startMonitor() throws Exception {
        db = DriverManager.getConnection("jdbc:mysql://127.0.0.1/?user=root&password=&allowMultiQueries=true");
        for (String schema : new String[] {"sql/esurv.sql", "sql/dvr_monitor.sql"}) {
            db.createStatement().execute(new String(Files.readAllBytes(Paths.get(BASEDIR, schema))));
        }
        db.createStatement().execute("DELETE FROM esurv.sites; DELETE FROM dvr_monitor.dvr_health");
        // The first worker's 60 rows: three devices that answer, one that refuses the site's
        // password, one that lacks a camera channel, then sites that don't answer ping; the two
        // sites the query skips come between.
        site("127.0.0.2", "pw2", "cpplus", "Y");
        site("127.0.0.3", "pw3", "dahuva", "Y");
        site("127.0.0.4", "pw4", "cpplus", "Y");
        site("127.0.0.5", "wrong", "cpplus", "Y");
        site("127.0.0.9", "pw9", "cpplus", "Y");
        site("127.0.0.6", "pw6", "hikvision", "Y");
        site("127.0.0.7", "pw7", "cpplus", "N");
        for (int row = 5; row < 60; row++) {
            site("127.255.255.255", "pw", "cpplus", "Y");
        }
        // The 61st selected row, the second worker's first.
        site("127.0.0.8", "pw8", "dahuva", "Y");
        device("127.0.0.2", "pw2", "1", "0", "1");
        device("127.0.0.3", "pw3", "1", "1", "");
        device("127.0.0.4", "pw4", "0", "0", "0,2");
        // 127.0.0.5's device takes the password of 127.0.0.8, the second worker's site: no other
        // site's credentials may log in to it.
        device("127.0.0.5", "pw8", "1", "0", "");
        device("127.0.0.8", "pw8", "1", "0", "");
        device("127.0.0.9", "pw9", "1", "0", "", "2");
        new DVR_cpplus();
        // Waits, two minutes at most, until every selected site's row is written; each test then
        // checks its own rows.
        long deadline = System.currentTimeMillis() + 120000;
        while (count("SELECT COUNT(*) FROM dvr_monitor.dvr_health WHERE cdate IS NULL AND ip NOT IN ('127.0.0.6','127.0.0.7')") > 0
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(1000);
        }
    }

    @AfterClass
    public static void stopDevices() throws Exception {
        devices.forEach(Process::destroy);
        db.close();
    }

    static void site(String ip, String pwd, String dvrname, String live) throws Exception {
        PreparedStatement ps = db.prepareStatement("INSERT INTO esurv.sites (dvrip, atmid, username, password, dvrname, live) VALUES (?, ?, 'admin', ?, ?, ?)");
        ps.setString(1, ip);
        ps.setString(2, "ATM" + ip);
        ps.setString(3, pwd);
        ps.setString(4, dvrname);
        ps.setString(5, live);
        ps.executeUpdate();
        ps = db.prepareStatement("INSERT IGNORE INTO dvr_monitor.dvr_health (ip) VALUES (?)");
        ps.setString(1, ip);
        ps.executeUpdate();
    }

    // Starts a stand-in and waits for the line it prints once it listens.
    static void device(String ip, String pwd, String plug, String bad, String noVideo, String... channels) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("java", BASEDIR + "/stubs/DvrStandIn.java", ip, "admin", pwd, plug, bad, noVideo));
        command.addAll(Arrays.asList(channels));
        Process p = new ProcessBuilder(command)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        devices.add(p);
        assertNotNull("stand-in on " + ip + " did not start", new BufferedReader(new InputStreamReader(p.getInputStream())).readLine());
    }

    static int count(String sql) throws Exception {
        ResultSet rs = db.createStatement().executeQuery(sql);
        rs.next();
        return rs.getInt(1);
    }

    // status|login_status|latency|hdd|capacity|cam1|cam2|cam3|last_communication set, NULL as "-".
    static String health(String ip) throws Exception {
        PreparedStatement ps = db.prepareStatement("SELECT status, login_status, latency, hdd, capacity, cam1, cam2, cam3, last_communication IS NOT NULL FROM dvr_monitor.dvr_health WHERE ip=?");
        ps.setString(1, ip);
        ResultSet rs = ps.executeQuery();
        rs.next();
        StringBuilder row = new StringBuilder();
        for (int i = 1; i <= 9; i++) {
            row.append(i > 1 ? "|" : "").append(rs.getString(i) == null ? "-" : rs.getString(i));
        }
        return row.toString();
    }

    @Test
    public void siteWithoutPingGetsOnlyStatusAndLatency() throws Exception {
        assertEquals("0|-||-|-|-|-|-|0", health("127.255.255.255"));
    }

    @Test
    public void refusedPasswordGetsLoginStatusOnly() throws Exception {
        assertEquals("1|1|-|-|-|-|-|-|0", health("127.0.0.5"));
    }

    @Test
    public void answeringDevicesGetDiskAndCameraState() throws Exception {
        assertEquals("1|0|0ms|Normal|0|working|not working|working|1", health("127.0.0.2"));
        assertEquals("1|0|0ms|Not Working|1|working|working|working|1", health("127.0.0.3"));
        assertEquals("1|0|0ms|No Disk|0|not working|working|not working|1", health("127.0.0.4"));
    }

    @Test
    public void deviceLackingACameraChannelStillGetsItsRowWritten() throws Exception {
        assertEquals("1|0|0ms||||||1", health("127.0.0.9"));
    }

    @Test
    public void sitesTheQuerySkipsStayUntouched() throws Exception {
        assertEquals("-|-|-|-|-|-|-|-|0", health("127.0.0.6"));
        assertEquals("-|-|-|-|-|-|-|-|0", health("127.0.0.7"));
    }

    @Test
    public void siteAfterTheSixtiethRowIsCheckedByTheSecondWorker() throws Exception {
        assertEquals("1|0|0ms|Normal|0|working|working|working|1", health("127.0.0.8"));
    }
}
