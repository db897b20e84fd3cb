/*
 * Polls up to 420 camera recorders listed in a local MySQL sites table and writes each one's
 * health into a dvr_health table on a separate monitoring database. The constructor starts seven
 * worker threads that run the same steps, each looping forever over its own 60-row window of the
 * sites query (offsets 0, 60, 120 and so on up to 360). For every site a worker pings the ip. Only
 * when an average of at most 1500 ms is parsed does it fetch the storage port info over HTTP on
 * port 81, save three snapshots, read the disk state from the saved text and pass each snapshot to
 * image2text for OCR. What it learned then goes into one of three UPDATE forms keyed by ip, and
 * workers share no variables because each has its own port-info file and image paths and
 * image2text builds a fresh OCR engine on every call.
 */
package torbenex;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;

import org.apache.commons.codec.binary.Base64;

/**
 * Holds no fields; all per-site state lives in local variables of each worker's run method, so no
 * worker can see another worker's readings.
 */
public class DVR_cpplus {
    /**
     * Starts seven threads one after another and returns once the last has been started, without
     * joining any of them. The workers differ only in the offset of their LIMIT clause, the name
     * of their port-info text file and the three image paths they write.
     */
    public DVR_cpplus() {
        // First worker: LIMIT 60 with no offset gives it rows 0 to 59 of the query result; port
        // info goes to cpdvr.txt and snapshots to D:\cpimg1.jpg through cpimg3.jpg.
        new Thread() {

            public void run() {
                try {
                    // Loading the class registers the MySQL driver with DriverManager. If it
                    // throws, the outermost catch prints the message and run returns, so this
                    // worker stops for good.
                    Class.forName("com.mysql.jdbc.Driver").newInstance();
                    Connection con_local;
                    Statement stmt_local;
                    ResultSet rs;
                    int id = 0;
                    String atmid = "";
                    String ip = "";
                    int round = 0;
                    // No pause and no exit: once a pass over the window ends, a new local
                    // connection is opened and the same query runs again at once, so the sites in
                    // this window are re-polled back to back.
                    while (true) {
                        try {
                            // A fresh local connection is opened at the start of every pass. If
                            // opening it or running the query throws, the catch at the end of the
                            // pass prints the message and the loop starts over immediately, with
                            // no delay between attempts.
                            con_local = DriverManager.getConnection("jdbc:mysql://127.0.0.1/esurv?user=root&password=");
                            stmt_local = con_local.createStatement();
                            // Selects live sites with either dvrname value. The query has no ORDER
                            // BY, so which rows form the first 60 depends on the order the server
                            // returns them in. The seven windows together reach at most 420 rows,
                            // and any live site past row 420 is polled by no worker.
                            rs = stmt_local.executeQuery("SELECT dvrip,atmid,username,password  FROM `sites` WHERE (`dvrname`='cpplus' or `dvrname`='dahuva') AND `live`='Y' limit 60");
                            while (rs.next()) {
                                try {
                                    // Columns are read by position, matching the SELECT list: 1
                                    // dvrip, 2 atmid, 3 username, 4 password. Reordering that list
                                    // would swap the ip and credentials without any error.
                                    atmid = rs.getString(2);
                                    ip = rs.getString(1);
                                    // user and pwd are final because the anonymous Authenticator
                                    // below captures them.
                                    final String user = rs.getString(3);
                                    final String pwd = rs.getString(4);
                                    // Every per-site result starts empty, so a site that fails
                                    // early reports these defaults rather than the previous site's
                                    // readings. freespace and StartDateTime get no other value in
                                    // this code and reach the full update as empty strings.
                                    String cam1 = "", cam2 = "", cam3 = "";
                                    String hddstatus = "";
                                    String capacity = "";
                                    String freespace = "";
                                    String StartDateTime = "";
                                    // flag starts at 1 and drops to 0 only when the port-info
                                    // request below succeeds; it later decides whether the
                                    // snapshots run and which update form is used.
                                    int flag = 1;
                                    // latency holds the text after the ping summary label, such as
                                    // 13ms, and latency_value its number; they stay empty and 0
                                    // when no summary line appears.
                                    String latency = "";
                                    int latency_value = 0;
                                    try {
                                        // Runtime.exec splits the command on whitespace, so the
                                        // double space still yields the two tokens ping and the
                                        // ip. The worker blocks reading the output until ping
                                        // closes its stream.
                                        String command = "ping  " + ip;
                                        Process p = Runtime.getRuntime().exec(command);
                                        BufferedReader bufferedReader = new BufferedReader(
                                                new InputStreamReader(p.getInputStream()));
                                        StringBuilder log = new StringBuilder();
                                        String line = null;
                                        while ((line = bufferedReader.readLine()) != null) {
                                            log.append(line + "\n");
                                            // Only a line holding Average is parsed. The substring
                                            // starts 9 characters after the start of the label,
                                            // past Average and the space and equals sign that
                                            // follow. For a line ending Average = 13ms, the rest
                                            // is " 13ms", trim gives 13ms, and the digits before
                                            // ms parse to 13.
                                            if (line.indexOf("Average") != -1) {
                                                latency = line.substring(line.indexOf("Average") + 9).trim();
                                                // If several lines hold Average, each one overwrites
                                                // latency and latency_value, so the last one wins.
                                                latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
                                            }
                                        }
                                        // Prints the whole ping output, then the parsed pair, for
                                        // example 13ms : 13, or " : 0" when nothing was found.
                                        System.out.println(log.toString());
                                        System.out.println(latency + " : " + latency_value);
                                    } catch (Exception e) {
                                        // A failure to start ping or read its output is printed.
                                        // With latency still empty, the gate below fails and the
                                        // site is written with status 0.
                                        System.out.println(e.getMessage());
                                    }
                                    // Only a parsed average of at most 1500 ms lets the worker
                                    // contact the device: 1500 passes, 1501 does not, and an empty
                                    // latency fails whatever latency_value holds. A site that
                                    // fails skips every HTTP request and goes straight to the
                                    // status 0 update.
                                    if (!latency.equals("") && latency_value <= 1500) {
                                        // This row's own user and password answer a device's
                                        // authentication challenge. The authenticator is set on
                                        // this site's four requests alone, so no worker hands a
                                        // device another site's credentials. Every request below
                                        // also sends an explicit Basic header built from the same
                                        // user and password.
                                        Authenticator authenticator = new Authenticator() {
                                            // The HTTP stack calls this when a device answers with
                                            // a challenge. It builds a new char array from pwd on
                                            // each call, and a null password column would throw
                                            // here.
                                            protected PasswordAuthentication getPasswordAuthentication() {
                                                return new PasswordAuthentication(user, pwd.toCharArray());
                                            }
                                        };
                                        // Port 81 and the cgi-bin paths are fixed for every
                                        // device. This first request reads the storage port info,
                                        // and its success alone decides whether the snapshots and
                                        // the disk parse run.
                                        String webPage = "http://" + ip + ":81/cgi-bin/storageDevice.cgi?action=factory.getPortInfo";
                                        // The header value is Base64 of user, a colon and pwd. For
                                        // user u and password p the text u:p encodes to dTpw, so
                                        // the header sent is Basic dTpw. getBytes and new String
                                        // both use the platform default charset.
                                        String authString = user + ":" + pwd;
                                        // Only the user name reaches the console; the password is
                                        // printed as asterisks.
                                        System.out.println("auth string: " + user + ":****");
                                        byte[] authEncBytes = org.apache.commons.codec.binary.Base64.encodeBase64(authString.getBytes());
                                        String authStringEnc = new String(authEncBytes);
                                        // The relative path resolves against the working
                                        // directory. Each worker uses its own file name, so two
                                        // workers never write the same file. Creating the
                                        // FileWriter truncates the file before the request, so a
                                        // failed request leaves it empty rather than holding the
                                        // previous site's data. If the file cannot be created, the
                                        // per-row catch skips this site's update entirely.
                                        File f = new File("cpdvr.txt");
                                        FileWriter fw = new FileWriter(f);
                                        try {
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            // Up to 10 seconds to connect, then up to 30 seconds
                                            // for each blocking read, so a device that accepts the
                                            // connection and then stalls holds this worker for a
                                            // long time on one request.
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // getInputStream sends the request. An HTTP error
                                            // status such as 401 throws an IOException here, as do
                                            // a refused connection and a timeout, so flag stays 1
                                            // in every one of these cases.
                                            InputStream is = urlConnection.getInputStream();
                                            InputStreamReader isr = new InputStreamReader(is);
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            int numCharsRead;
                                            // Reads the body in chunks of up to 1024 characters,
                                            // decoded with the default charset, until read returns
                                            // -1.
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            String result = sb.toString();
                                            // The body is saved and the file closed before flag is
                                            // cleared, because the disk-state parse reopens this
                                            // file by its path rather than reusing result.
                                            fw.write(result);
                                            fw.close();
                                            // flag 0 marks a successful read and is later stored
                                            // as login_status, so 0 there means the port-info
                                            // request succeeded and 1 means it failed.
                                            flag = 0;
                                            // The BEGIN and END markers frame exactly the text
                                            // that the Plug and Bad parse will read.
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                        } catch (Exception ex) {
                                            System.out.println(ex.getMessage());
                                            fw.close();
                                        }

                                        // An exception from a snapshot request, an image write,
                                        // reading the port file or the OCR is caught and printed
                                        // at the end of this block. The remote update below still
                                        // runs, with the cameras and disk state not yet read left
                                        // empty.
                                        if (flag == 0) try {
                                            // The plain snapshot.cgi request without a channel is
                                            // saved as the first image, then channel=1 and
                                            // channel=2 as the second and third, and cam1 to cam3
                                            // follow that order.
                                            webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi";
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            InputStream is = urlConnection.getInputStream();
                                            // A fixed path on drive D, overwritten for each
                                            // reachable site this worker handles. The OCR call
                                            // below reads it back by the same path, so the two
                                            // paths must stay equal.
                                            OutputStream os = new FileOutputStream("D:\\cpimg1.jpg");

                                            byte[] b = new byte[2048];
                                            int length;

                                            // Copies the response bytes unchanged in blocks of up
                                            // to 2048 until end of stream; a zero-length body
                                            // leaves an empty file.
                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            // Both streams are closed before the next request, so
                                            // the image is complete on disk before the OCR opens
                                            // it.
                                            is.close();
                                            os.close();
                                            
                                            // Same header, authenticator and timeouts as before. A
                                            // failure here abandons the rest of the block, so no
                                            // camera is judged even though the first image was
                                            // saved.
                                            webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=1";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\cpimg2.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();
                                           
                                            // All three snapshots must succeed before the disk
                                            // parse and the OCR run.
                                            webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=2";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\cpimg3.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();
                                            
                                            // Reopens the saved port info. Lines holding Plug set
                                            // hddstatus and other lines holding Bad set capacity.
                                            // A later matching line overwrites an earlier one, so
                                            // when several ports are listed the last one wins.
                                            FileReader fr=new FileReader(f);
                                            BufferedReader br=new BufferedReader(fr);
                                            String data; 
                                            while((data=br.readLine())!=null)
                                            {
                                                if(data.indexOf("Plug")!=-1)
                                                {
                                                    System.out.println(data);
                                                    // The offset of 5 skips Plug and the single
                                                    // character after it. For a line ending Plug=1 this
                                                    // gives 1. Everything to the end of the line is
                                                    // kept, so any trailing characters would make the
                                                    // comparisons below fail.
                                                    int startIndex=data.indexOf("Plug")+5;
                                                    hddstatus=data.substring(startIndex);
                                                    System.out.println("Plug="+hddstatus);
                                                }
                                                else if(data.indexOf("Bad")!=-1)
                                                {
                                                    // The offset of 4 skips Bad and one more character,
                                                    // so a line ending Bad=0 gives capacity 0. A line
                                                    // holding both words counts only as Plug, because
                                                    // this branch is an else.
                                                    int startIndex=data.indexOf("Bad")+4;
                                                    capacity=data.substring(startIndex);
                                                    System.out.println("Bad="+capacity);
                                                }
                                            }
                                            br.close();
                                            // Maps the raw pair to a label: Plug 1 with Bad 0
                                            // gives Normal, Plug 1 with Bad 1 gives Not Working,
                                            // and Plug 0 gives No Disk whatever Bad holds. Any
                                            // other pair keeps the raw text, so Plug 1 with Bad 2
                                            // stays 1, and no Plug line at all leaves it empty.
                                            if(hddstatus.equals("1") && capacity.equals("0"))
                                            {
                                                hddstatus="Normal";
                                            }
                                            else if(hddstatus.equals("1") && capacity.equals("1"))
                                            {
                                                hddstatus="Not Working";
                                            }
                                            else if(hddstatus.equals("0"))
                                            {
                                                hddstatus="No Disk";
                                            }

                                            // The images are checked one after another on this
                                            // thread. image2text returns 1 when a no-video overlay
                                            // is read in its fixed region and 0 otherwise.
                                            int x=image2text("D:\\cpimg1.jpg");
                                            int y=image2text("D:\\cpimg2.jpg");
                                            int z=image2text("D:\\cpimg3.jpg");
                                             
                                            // 0 becomes working and 1 becomes not working. These
                                            // strings, not the numbers, go to the cam1 to cam3
                                            // columns.
                                            if(x==0){cam1="working";System.out.println("Camera1 is OK");}
                                            else{cam1="not working";System.out.println("Camera1 not working");}
                                            
                                            if(y==0){cam2="working";System.out.println("Camera2 is OK");}
                                            else{cam2="not working";System.out.println("Camera2 not working");}
                                            
                                            if(z==0){cam3="working";System.out.println("Camera3 is OK");}
                                            else{cam3="not working";System.out.println("Camera3 not working");}
                                          
                                        } catch (Exception ex) {
                                            System.out.println(ex.getMessage());
                                        }
                                    }
                                    // This update runs for every site whether or not the gate
                                    // above passed. It matches rows by ip only. A site whose ip
                                    // has no row in dvr_health is updated nowhere, and no row is
                                    // inserted.
                                    try {
                                        // A separate connection to the monitoring database is
                                        // opened and closed for every site. Its JDBC URL is the
                                        // dvr_monitor.url system property, or the fixed remote
                                        // address when that is not set. If it fails, or the
                                        // update throws, the message is printed and the worker
                                        // moves to the next site without retrying.
                                        Connection connr = DriverManager.getConnection(System.getProperty("dvr_monitor.url", "jdbc:mysql://203.0.113.10:3306/dvr_monitor?user=dvr_monitor_user&password=CHANGE_ME"));
                                        PreparedStatement stmtr;
                                        int status;
                                        // Repeats the gate test above, so status is 1 exactly when
                                        // the worker attempted the HTTP requests and 0 otherwise.
                                        if (!latency.equals("") && latency_value <= 1500) {
                                            status = 1;
                                        } else {
                                            status = 0;
                                        }
                                        // A new formatter is built for each site, so no
                                        // SimpleDateFormat is shared between threads. The pattern
                                        // gives JVM-default local time as year-month-day and
                                        // hour:minute:second on a 24-hour clock.
                                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date d = new Date();
                                        String strDate = sdfDate.format(d);
                                        // Three update forms. Reachable with port info: twelve
                                        // columns are set, cdate and last_communication get the
                                        // same time, and login_status here is always 0. Reachable
                                        // without port info: only cdate, status 1 and login_status
                                        // 1 change. Unreachable: cdate, status 0 and the latency
                                        // text, which is empty when no average was parsed and the
                                        // measured text, such as 1600ms, when the gate rejected
                                        // it.
                                        if (status == 1 && flag == 0) {
                                            stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            // All values, numbers included, are bound with
                                            // setString.
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, strDate);
                                            stmtr.setString(4, cam1);
                                            stmtr.setString(5, cam2);
                                            stmtr.setString(6, cam3);
                                            stmtr.setString(7, hddstatus);
                                            stmtr.setString(8, latency);
                                            stmtr.setString(9, capacity);
                                            stmtr.setString(10, freespace);
                                            stmtr.setString(11, StartDateTime);
                                            stmtr.setString(12, String.valueOf(flag));
                                            // ip is the only key, so every dvr_health row holding
                                            // this ip is updated.
                                            stmtr.setString(13, ip);
                                        } else if (status == 1 && flag == 1) {
                                            // This form leaves last_communication, the cameras,
                                            // the disk state and latency alone, so they keep what
                                            // the last full update wrote.
                                            stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,login_status=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, String.valueOf(flag));
                                            stmtr.setString(4, ip);
                                        } else {
                                            // Unreachable form: last_communication and
                                            // login_status keep their previous values.
                                            stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,latency=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, latency);
                                            stmtr.setString(4, ip);
                                        }
                                        stmtr.executeUpdate();
                                        // Closing the connection also closes the prepared
                                        // statement made from it.
                                        connr.close();
                                    } catch (Exception ec) {
                                        System.out.println("Remote Update Error:" + ec.getMessage());
                                    }
                                } catch (Exception ec) {
                                    // Catches anything thrown while reading the row or creating
                                    // the port-info writer. Such a site gets no update this pass,
                                    // and the loop moves on to the next row.
                                    System.out.println("Connection error:" + ec.getMessage());
                                }
                            }
                            // After the last row the result set and local connection are closed,
                            // and the next pass opens new ones.
                            rs.close();
                            con_local.close();
                        } catch (Exception ex) {
                            System.out.println(ex.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    // Only exceptions from loading the driver reach here, because the loop's own
                    // catch takes every Exception thrown inside it. After printing, run returns
                    // and the worker stops.
                    System.out.println(ex.getMessage());
                }
            }
        }.start();
        // Second worker: LIMIT 60,60 gives it rows 60 to 119, port info goes to cpdvr2.txt and
        // snapshots to cpimg4 through cpimg6. Its steps match the first worker's.
        new Thread() {

            public void run() {
                try {
                    // A failed driver load ends only this thread; the first worker has already
                    // been started and carries on independently.
                    Class.forName("com.mysql.jdbc.Driver").newInstance();
                    Connection con_local;
                    Statement stmt_local;
                    ResultSet rs;
                    int id = 0;
                    String atmid = "";
                    String ip = "";
                    int round = 0;
                    // Each pass re-runs the query, so sites added, removed or no longer live take
                    // effect on the next pass, and such changes can shift which rows fall in this
                    // window.
                    while (true) {
                        try {
                            con_local = DriverManager.getConnection("jdbc:mysql://127.0.0.1/esurv?user=root&password=");
                            stmt_local = con_local.createStatement();
                            // LIMIT 60,60 skips the first 60 matching rows and returns up to 60
                            // more. With 100 live sites this worker gets rows 60 to 99, which is
                            // 40 sites. With 50 it gets none, and its loop runs empty passes that
                            // only open and close the local connection.
                            rs = stmt_local.executeQuery("SELECT dvrip,atmid,username,password  FROM `sites` WHERE (`dvrname`='cpplus' or `dvrname`='dahuva') AND `live`='Y' limit 60,60");
                            while (rs.next()) {
                                try {
                                    atmid = rs.getString(2);
                                    ip = rs.getString(1);
                                    // The row's own credentials feed both the Basic header and the
                                    // authenticator, so a device is sent only the values stored on
                                    // its row.
                                    final String user = rs.getString(3);
                                    final String pwd = rs.getString(4);
                                    String cam1 = "", cam2 = "", cam3 = "";
                                    String hddstatus = "";
                                    String capacity = "";
                                    String freespace = "";
                                    String StartDateTime = "";
                                    // flag is reset to 1 for every site, so a success on the
                                    // previous site never carries over.
                                    int flag = 1;
                                    String latency = "";
                                    int latency_value = 0;
                                    try {
                                        // The ip column must hold a single host or address with no
                                        // spaces, because exec splits on whitespace and any extra
                                        // word becomes another argument to ping.
                                        String command = "ping  " + ip;
                                        Process p = Runtime.getRuntime().exec(command);
                                        BufferedReader bufferedReader = new BufferedReader(
                                                new InputStreamReader(p.getInputStream()));
                                        StringBuilder log = new StringBuilder();
                                        String line = null;
                                        while ((line = bufferedReader.readLine()) != null) {
                                            log.append(line + "\n");
                                            if (line.indexOf("Average") != -1) {
                                                latency = line.substring(line.indexOf("Average") + 9).trim();
                                                // The text before ms must be digits only; a value
                                                // such as 13ms parses to 13.
                                                latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
                                            }
                                        }
                                        System.out.println(log.toString());
                                        System.out.println(latency + " : " + latency_value);
                                    } catch (Exception e) {
                                        System.out.println(e.getMessage());
                                    }
                                    // For example an average of 1600 ms sets latency_value to
                                    // 1600, fails this test and sends the site to the status 0
                                    // update with latency 1600ms.
                                    if (!latency.equals("") && latency_value <= 1500) {
                                        Authenticator authenticator = new Authenticator() {
                                            protected PasswordAuthentication getPasswordAuthentication() {
                                                return new PasswordAuthentication(user, pwd.toCharArray());
                                            }
                                        };
                                        // The same port-info request as the first worker; only the
                                        // output file differs.
                                        String webPage = "http://" + ip + ":81/cgi-bin/storageDevice.cgi?action=factory.getPortInfo";
                                        String authString = user + ":" + pwd;
                                        System.out.println("auth string: " + user + ":****");
                                        byte[] authEncBytes = org.apache.commons.codec.binary.Base64.encodeBase64(authString.getBytes());
                                        String authStringEnc = new String(authEncBytes);
                                        // cpdvr2.txt belongs to this worker alone. It is truncated
                                        // here and read back after the snapshots.
                                        File f = new File("cpdvr2.txt");
                                        FileWriter fw = new FileWriter(f);
                                        try {
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // A refused connection, a timeout and an
                                            // authentication failure all throw here, so
                                            // login_status 1 records only that this request
                                            // failed, not the reason.
                                            InputStream is = urlConnection.getInputStream();
                                            InputStreamReader isr = new InputStreamReader(is);
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            int numCharsRead;
                                            // Collects the whole body before anything is saved, so
                                            // the file holds either the complete response or
                                            // nothing.
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            String result = sb.toString();
                                            fw.write(result);
                                            fw.close();
                                            // Set only after the body has been written and the
                                            // file closed.
                                            flag = 0;
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                        } catch (Exception ex) {
                                            System.out.println(ex.getMessage());
                                            // The empty file left here is never read, because flag
                                            // 1 skips the block that parses it.
                                            fw.close();
                                        }

                                        // An exception in the snapshot steps is printed, and the
                                        // remote update still runs with what was read before it.
                                        if (flag == 0) try {
                                            webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi";
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            InputStream is = urlConnection.getInputStream();
                                            // cpimg4.jpg holds this worker's first image and is
                                            // replaced for each reachable site in turn.
                                            OutputStream os = new FileOutputStream("D:\\cpimg4.jpg");

                                            byte[] b = new byte[2048];
                                            int length;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();
                                            
                                            // Camera two is requested as channel=1 and saved to
                                            // cpimg5.jpg.
                                            webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=1";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\cpimg5.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();
                                           
                                            // Camera three is requested as channel=2 and saved to
                                            // cpimg6.jpg.
                                            webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=2";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\cpimg6.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();
                                            
                                            // The disk state is read back from the file on disk;
                                            // result is not in scope in this block.
                                            FileReader fr=new FileReader(f);
                                            BufferedReader br=new BufferedReader(fr);
                                            String data; 
                                            while((data=br.readLine())!=null)
                                            {
                                                if(data.indexOf("Plug")!=-1)
                                                {
                                                    System.out.println(data);
                                                    // Example: a line ending Plug=0 gives hddstatus 0.
                                                    int startIndex=data.indexOf("Plug")+5;
                                                    hddstatus=data.substring(startIndex);
                                                    System.out.println("Plug="+hddstatus);
                                                }
                                                else if(data.indexOf("Bad")!=-1)
                                                {
                                                    int startIndex=data.indexOf("Bad")+4;
                                                    capacity=data.substring(startIndex);
                                                    System.out.println("Bad="+capacity);
                                                }
                                            }
                                            br.close();
                                            // Plug 0 with Bad 1 gives No Disk, because the Plug 0
                                            // test ignores Bad. Plug 1 with no Bad line leaves
                                            // capacity empty, so hddstatus stays 1 and the raw 1
                                            // is what gets stored.
                                            if(hddstatus.equals("1") && capacity.equals("0"))
                                            {
                                                hddstatus="Normal";
                                            }
                                            else if(hddstatus.equals("1") && capacity.equals("1"))
                                            {
                                                hddstatus="Not Working";
                                            }
                                            else if(hddstatus.equals("0"))
                                            {
                                                hddstatus="No Disk";
                                            }

                                            // Each call builds its own OCR engine. An exception
                                            // escaping image2text leaves cam1 to cam3 empty for
                                            // this site.
                                            int x=image2text("D:\\cpimg4.jpg");
                                            int y=image2text("D:\\cpimg5.jpg");
                                            int z=image2text("D:\\cpimg6.jpg");
                                             
                                            // A camera counts as working whenever no overlay text
                                            // is matched, including when the OCR reads nothing at
                                            // all.
                                            if(x==0){cam1="working";System.out.println("Camera1 is OK");}
                                            else{cam1="not working";System.out.println("Camera1 not working");}
                                            
                                            if(y==0){cam2="working";System.out.println("Camera2 is OK");}
                                            else{cam2="not working";System.out.println("Camera2 not working");}
                                            
                                            if(z==0){cam3="working";System.out.println("Camera3 is OK");}
                                            else{cam3="not working";System.out.println("Camera3 not working");}
                                          
                                        } catch (Exception ex) {
                                            System.out.println(ex.getMessage());
                                        }
                                    }
                                    try {
                                        // Opened even for unreachable sites, because every site
                                        // gets at least the status 0 update.
                                        Connection connr = DriverManager.getConnection(System.getProperty("dvr_monitor.url", "jdbc:mysql://203.0.113.10:3306/dvr_monitor?user=dvr_monitor_user&password=CHANGE_ME"));
                                        PreparedStatement stmtr;
                                        int status;
                                        // The same ping figures as the gate decide status, so the
                                        // two tests always agree.
                                        if (!latency.equals("") && latency_value <= 1500) {
                                            status = 1;
                                        } else {
                                            status = 0;
                                        }
                                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date d = new Date();
                                        String strDate = sdfDate.format(d);
                                        // The full row is written when the device answered and the
                                        // port info arrived; an exception in the snapshot block
                                        // still lands here with cam1 to cam3 empty.
                                        if (status == 1 && flag == 0) {
                                            stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, strDate);
                                            stmtr.setString(4, cam1);
                                            stmtr.setString(5, cam2);
                                            stmtr.setString(6, cam3);
                                            stmtr.setString(7, hddstatus);
                                            stmtr.setString(8, latency);
                                            stmtr.setString(9, capacity);
                                            stmtr.setString(10, freespace);
                                            stmtr.setString(11, StartDateTime);
                                            // login_status here is always 0, because this branch
                                            // needs flag 0.
                                            stmtr.setString(12, String.valueOf(flag));
                                            stmtr.setString(13, ip);
                                        } else if (status == 1 && flag == 1) {
                                            // The device answered ping but the port-info request
                                            // failed, so only the time, status 1 and login_status
                                            // 1 are written.
                                            stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,login_status=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, String.valueOf(flag));
                                            stmtr.setString(4, ip);
                                        } else {
                                            // Ping gave no usable average or one above 1500 ms.
                                            stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,latency=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, latency);
                                            stmtr.setString(4, ip);
                                        }
                                        stmtr.executeUpdate();
                                        connr.close();
                                    } catch (Exception ec) {
                                        // A failed update for one site does not stop the pass; the
                                        // next row is processed.
                                        System.out.println("Remote Update Error:" + ec.getMessage());
                                    }
                                } catch (Exception ec) {
                                    // A failure before the remote update, such as reading the row
                                    // or creating cpdvr2.txt, skips this site's update for this
                                    // pass.
                                    System.out.println("Connection error:" + ec.getMessage());
                                }
                            }
                            // Closing these ends the pass; the loop then reconnects and queries
                            // again straight away.
                            rs.close();
                            con_local.close();
                        } catch (Exception ex) {
                            System.out.println(ex.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    // Only a failed driver load reaches this handler; the worker then stops.
                    System.out.println(ex.getMessage());
                }
            }
        }.start();
        // Third worker: LIMIT 120,60 gives it rows 120 to 179, port info goes to cpdvr3.txt and
        // snapshots to cpimg7 through cpimg9.
        new Thread() {

            public void run() {
                try {
                    // With the driver class available this succeeds, and after that the loop below
                    // never leaves on an Exception.
                    Class.forName("com.mysql.jdbc.Driver").newInstance();
                    Connection con_local;
                    Statement stmt_local;
                    ResultSet rs;
                    int id = 0;
                    String atmid = "";
                    String ip = "";
                    int round = 0;
                    // A pass lasts as long as its slowest sites take. A site that answers ping can
                    // still need four HTTP requests, each allowed 10 s to connect and 30 s for
                    // each read, so stalled devices delay the next check of every other site in
                    // this window.
                    while (true) {
                        try {
                            con_local = DriverManager.getConnection("jdbc:mysql://127.0.0.1/esurv?user=root&password=");
                            stmt_local = con_local.createStatement();
                            // This worker sees sites only when at least 121 rows match. With
                            // exactly 120 matching sites its query returns nothing.
                            rs = stmt_local.executeQuery("SELECT dvrip,atmid,username,password  FROM `sites` WHERE (`dvrname`='cpplus' or `dvrname`='dahuva') AND `live`='Y' limit 120,60");
                            while (rs.next()) {
                                try {
                                    atmid = rs.getString(2);
                                    // ip is overwritten for each row before any use, so the value
                                    // from the previous row is never used.
                                    ip = rs.getString(1);
                                    final String user = rs.getString(3);
                                    final String pwd = rs.getString(4);
                                    String cam1 = "", cam2 = "", cam3 = "";
                                    String hddstatus = "";
                                    String capacity = "";
                                    String freespace = "";
                                    String StartDateTime = "";
                                    // flag 1 means the port-info request has not yet succeeded for
                                    // this site.
                                    int flag = 1;
                                    String latency = "";
                                    int latency_value = 0;
                                    try {
                                        // Only a line containing Average is used, so ping output
                                        // without that word leaves latency empty and the site is
                                        // marked status 0.
                                        String command = "ping  " + ip;
                                        Process p = Runtime.getRuntime().exec(command);
                                        BufferedReader bufferedReader = new BufferedReader(
                                                new InputStreamReader(p.getInputStream()));
                                        StringBuilder log = new StringBuilder();
                                        String line = null;
                                        while ((line = bufferedReader.readLine()) != null) {
                                            log.append(line + "\n");
                                            if (line.indexOf("Average") != -1) {
                                                latency = line.substring(line.indexOf("Average") + 9).trim();
                                                // Example: a latency text of 7ms gives latency_value
                                                // 7, which passes the 1500 ms gate below.
                                                latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
                                            }
                                        }
                                        System.out.println(log.toString());
                                        System.out.println(latency + " : " + latency_value);
                                    } catch (Exception e) {
                                        System.out.println(e.getMessage());
                                    }
                                    // Both conditions must hold: a parsed average and a value of
                                    // 1500 or less.
                                    if (!latency.equals("") && latency_value <= 1500) {
                                        Authenticator authenticator = new Authenticator() {
                                            protected PasswordAuthentication getPasswordAuthentication() {
                                                return new PasswordAuthentication(user, pwd.toCharArray());
                                            }
                                        };
                                        // All requests to this device go to port 81 on its ip.
                                        String webPage = "http://" + ip + ":81/cgi-bin/storageDevice.cgi?action=factory.getPortInfo";
                                        String authString = user + ":" + pwd;
                                        System.out.println("auth string: " + user + ":****");
                                        // Base64 uses only ASCII characters, so the default
                                        // charset does not change the header text.
                                        byte[] authEncBytes = org.apache.commons.codec.binary.Base64.encodeBase64(authString.getBytes());
                                        String authStringEnc = new String(authEncBytes);
                                        // cpdvr3.txt is this worker's own file; the name sets it
                                        // apart from the other six workers.
                                        File f = new File("cpdvr3.txt");
                                        FileWriter fw = new FileWriter(f);
                                        try {
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // An HTTP error status, a refused connection or a
                                            // timeout throws here and leaves flag at 1.
                                            InputStream is = urlConnection.getInputStream();
                                            InputStreamReader isr = new InputStreamReader(is);
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            int numCharsRead;
                                            // Reads until read returns -1; each chunk holds up to
                                            // 1024 characters.
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            String result = sb.toString();
                                            fw.write(result);
                                            fw.close();
                                            // From here on this site counts as logged in, whatever
                                            // the snapshots do.
                                            flag = 0;
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                        } catch (Exception ex) {
                                            System.out.println(ex.getMessage());
                                            // The writer is closed on failure as well, leaving
                                            // cpdvr3.txt empty.
                                            fw.close();
                                        }

                                        // A failure in any of these three snapshots or in the OCR
                                        // is printed, and the remote update below still runs.
                                        if (flag == 0) try {
                                            webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi";
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            InputStream is = urlConnection.getInputStream();
                                            // cpimg7.jpg holds the channel-less snapshot and is
                                            // overwritten for each reachable site.
                                            OutputStream os = new FileOutputStream("D:\\cpimg7.jpg");

                                            byte[] b = new byte[2048];
                                            int length;

                                            // The bytes are copied unchanged, so the file holds
                                            // exactly what the device sent.
                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();
                                            
                                            // Second image, channel=1, saved to cpimg8.jpg.
                                            webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=1";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\cpimg8.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();
                                           
                                            // Third image, channel=2, saved to cpimg9.jpg.
                                            webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=2";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\cpimg9.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();
                                            
                                            // The port-info file is read only after all three
                                            // snapshots have succeeded.
                                            FileReader fr=new FileReader(f);
                                            BufferedReader br=new BufferedReader(fr);
                                            String data; 
                                            while((data=br.readLine())!=null)
                                            {
                                                if(data.indexOf("Plug")!=-1)
                                                {
                                                    System.out.println(data);
                                                    // A line ending Plug=1 gives hddstatus 1; the whole
                                                    // rest of the line is kept.
                                                    int startIndex=data.indexOf("Plug")+5;
                                                    hddstatus=data.substring(startIndex);
                                                    System.out.println("Plug="+hddstatus);
                                                }
                                                else if(data.indexOf("Bad")!=-1)
                                                {
                                                    // A line ending Bad=1 gives capacity 1, which with
                                                    // Plug 1 maps to Not Working.
                                                    int startIndex=data.indexOf("Bad")+4;
                                                    capacity=data.substring(startIndex);
                                                    System.out.println("Bad="+capacity);
                                                }
                                            }
                                            br.close();
                                            // Only three exact pairs are mapped; every other
                                            // combination keeps the raw Plug text.
                                            if(hddstatus.equals("1") && capacity.equals("0"))
                                            {
                                                hddstatus="Normal";
                                            }
                                            else if(hddstatus.equals("1") && capacity.equals("1"))
                                            {
                                                hddstatus="Not Working";
                                            }
                                            else if(hddstatus.equals("0"))
                                            {
                                                hddstatus="No Disk";
                                            }

                                            // The OCR reads each image back from the path it was
                                            // just saved to.
                                            int x=image2text("D:\\cpimg7.jpg");
                                            int y=image2text("D:\\cpimg8.jpg");
                                            int z=image2text("D:\\cpimg9.jpg");

                                            // The label sets the cam1 column; camera two and three
                                            // follow the same rule.
                                            if(x==0){cam1="working";System.out.println("Camera1 is OK");}
                                            else{cam1="not working";System.out.println("Camera1 not working");}
                                             
                                            if(y==0){cam2="working";System.out.println("Camera2 is OK");}
                                            else{cam2="not working";System.out.println("Camera2 not working");}
                                             
                                            if(z==0){cam3="working";System.out.println("Camera3 is OK");}
                                            else{cam3="not working";System.out.println("Camera3 not working");}
                                            
                                            
                                        } catch (Exception ex) {
                                            System.out.println(ex.getMessage());
                                        }
                                    }
                                    try {
                                        Connection connr = DriverManager.getConnection(System.getProperty("dvr_monitor.url", "jdbc:mysql://203.0.113.10:3306/dvr_monitor?user=dvr_monitor_user&password=CHANGE_ME"));
                                        PreparedStatement stmtr;
                                        int status;
                                        // status is 1 only for sites that passed the ping gate.
                                        if (!latency.equals("") && latency_value <= 1500) {
                                            status = 1;
                                        } else {
                                            status = 0;
                                        }
                                        // The timestamp is taken after all device work, so it
                                        // marks when the update was made, not when the ping ran.
                                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date d = new Date();
                                        String strDate = sdfDate.format(d);
                                        // All columns of the full form are written, including the
                                        // empty freespace and recording_from values.
                                        if (status == 1 && flag == 0) {
                                            stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, strDate);
                                            stmtr.setString(4, cam1);
                                            stmtr.setString(5, cam2);
                                            stmtr.setString(6, cam3);
                                            stmtr.setString(7, hddstatus);
                                            stmtr.setString(8, latency);
                                            stmtr.setString(9, capacity);
                                            stmtr.setString(10, freespace);
                                            stmtr.setString(11, StartDateTime);
                                            stmtr.setString(12, String.valueOf(flag));
                                            stmtr.setString(13, ip);
                                        } else if (status == 1 && flag == 1) {
                                            // The reachable-but-no-login form touches three
                                            // columns and the key.
                                            stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,login_status=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, String.valueOf(flag));
                                            stmtr.setString(4, ip);
                                        } else {
                                            // latency is written here even when empty, so a site
                                            // whose ping found no average gets an empty latency.
                                            stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,latency=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, latency);
                                            stmtr.setString(4, ip);
                                        }
                                        // Any SQL failure goes to the catch below, which names it
                                        // a remote update error.
                                        stmtr.executeUpdate();
                                        connr.close();
                                    } catch (Exception ec) {
                                        System.out.println("Remote Update Error:" + ec.getMessage());
                                    }
                                } catch (Exception ec) {
                                    // This catch keeps one bad row from ending the pass.
                                    System.out.println("Connection error:" + ec.getMessage());
                                }
                            }
                            // After this the while loop begins a new pass over rows 120 to 179.
                            rs.close();
                            con_local.close();
                        } catch (Exception ex) {
                            System.out.println(ex.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    // The worker ends only if the driver could not be loaded.
                    System.out.println(ex.getMessage());
                }
            }

        }.start();
        // Fourth worker: LIMIT 180,60 gives it rows 180 to 239, port info goes to cpdvr4.txt and
        // snapshots to cpimg10 through cpimg12.
        new Thread() {

            public void run() {
                try {
                    // If this throws, only this worker stops; the other six are unaffected.
                    Class.forName("com.mysql.jdbc.Driver").newInstance();
                    Connection con_local;
                    Statement stmt_local;
                    ResultSet rs;
                    int id = 0;
                    String atmid = "";
                    String ip = "";
                    int round = 0;
                    // Passes follow each other with no sleep, so this window is checked as often
                    // as its sites allow.
                    while (true) {
                        try {
                            con_local = DriverManager.getConnection("jdbc:mysql://127.0.0.1/esurv?user=root&password=");
                            stmt_local = con_local.createStatement();
                            // Offset 180: with 200 live sites this worker gets rows 180 to 199,
                            // which is 20 sites.
                            rs = stmt_local.executeQuery("SELECT dvrip,atmid,username,password  FROM `sites` WHERE (`dvrname`='cpplus' or `dvrname`='dahuva') AND `live`='Y' limit 180,60");
                            while (rs.next()) {
                                try {
                                    atmid = rs.getString(2);
                                    ip = rs.getString(1);
                                    final String user = rs.getString(3);
                                    // A null password column makes the authenticator and the
                                    // header string behave differently: concatenation writes the
                                    // text null, while toCharArray throws.
                                    final String pwd = rs.getString(4);
                                    String cam1 = "", cam2 = "", cam3 = "";
                                    String hddstatus = "";
                                    String capacity = "";
                                    String freespace = "";
                                    String StartDateTime = "";
                                    // Reset for each site so login_status reflects this site's
                                    // request only.
                                    int flag = 1;
                                    String latency = "";
                                    int latency_value = 0;
                                    try {
                                        // Each site starts its own ping process, one after another
                                        // within this worker.
                                        String command = "ping  " + ip;
                                        Process p = Runtime.getRuntime().exec(command);
                                        BufferedReader bufferedReader = new BufferedReader(
                                                new InputStreamReader(p.getInputStream()));
                                        StringBuilder log = new StringBuilder();
                                        String line = null;
                                        while ((line = bufferedReader.readLine()) != null) {
                                            log.append(line + "\n");
                                            // The label itself is not checked further; any line
                                            // containing Average is parsed.
                                            if (line.indexOf("Average") != -1) {
                                                latency = line.substring(line.indexOf("Average") + 9).trim();
                                                // Text such as 13ms gives 13; anything the parse
                                                // cannot handle throws into the catch below.
                                                latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
                                            }
                                        }
                                        System.out.println(log.toString());
                                        System.out.println(latency + " : " + latency_value);
                                    } catch (Exception e) {
                                        System.out.println(e.getMessage());
                                    }
                                    // A site with an average of 1500 ms or less moves on to the
                                    // HTTP requests; any other site goes straight to the status 0
                                    // update.
                                    if (!latency.equals("") && latency_value <= 1500) {
                                        Authenticator authenticator = new Authenticator() {
                                            protected PasswordAuthentication getPasswordAuthentication() {
                                                return new PasswordAuthentication(user, pwd.toCharArray());
                                            }
                                        };
                                        // The port-info request comes first because its success
                                        // gates everything else.
                                        String webPage = "http://" + ip + ":81/cgi-bin/storageDevice.cgi?action=factory.getPortInfo";
                                        String authString = user + ":" + pwd;
                                        // Prints the user name with the password masked.
                                        System.out.println("auth string: " + user + ":****");
                                        byte[] authEncBytes = org.apache.commons.codec.binary.Base64.encodeBase64(authString.getBytes());
                                        String authStringEnc = new String(authEncBytes);
                                        // The relative cpdvr4.txt resolves against the working
                                        // directory of the process.
                                        File f = new File("cpdvr4.txt");
                                        // Truncates the file before the request, so stale content
                                        // from the previous site cannot be parsed.
                                        FileWriter fw = new FileWriter(f);
                                        try {
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // The Basic header and the authenticator both carry
                                            // this row's credentials.
                                            InputStream is = urlConnection.getInputStream();
                                            InputStreamReader isr = new InputStreamReader(is);
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            int numCharsRead;
                                            // The body is collected in memory before it is written
                                            // to the file.
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            String result = sb.toString();
                                            fw.write(result);
                                            fw.close();
                                            // A successful read sets flag to 0; the update stores
                                            // it as login_status.
                                            flag = 0;
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                        } catch (Exception ex) {
                                            System.out.println(ex.getMessage());
                                            // The writer is closed on the failure path as well.
                                            fw.close();
                                        }

                                        // The snapshots, disk parse and OCR run only after a
                                        // successful port-info read. Any exception inside this
                                        // block is printed, and the update below still runs with
                                        // whatever had been set.
                                        if (flag == 0) try {
                                            webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi";
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            InputStream is = urlConnection.getInputStream();
                                            // cpimg10.jpg is this worker's first image.
                                            OutputStream os = new FileOutputStream("D:\\cpimg10.jpg");

                                            byte[] b = new byte[2048];
                                            int length;

                                            // Copies in blocks of up to 2048 bytes until end of
                                            // stream.
                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();
                                            
                                            // Second image, channel=1, saved to cpimg11.jpg.
                                            webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=1";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\cpimg11.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();
                                           
                                            // Third image, channel=2, saved to cpimg12.jpg.
                                            webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=2";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\cpimg12.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();
                                            
                                            // Reads cpdvr4.txt back; it holds the body saved by
                                            // the port-info request.
                                            FileReader fr=new FileReader(f);
                                            BufferedReader br=new BufferedReader(fr);
                                            String data; 
                                            while((data=br.readLine())!=null)
                                            {
                                                if(data.indexOf("Plug")!=-1)
                                                {
                                                    System.out.println(data);
                                                    // Plug plus one more character is five characters,
                                                    // so a line ending Plug=0 gives 0.
                                                    int startIndex=data.indexOf("Plug")+5;
                                                    hddstatus=data.substring(startIndex);
                                                    System.out.println("Plug="+hddstatus);
                                                }
                                                else if(data.indexOf("Bad")!=-1)
                                                {
                                                    // Bad plus one more character is four characters, so
                                                    // a line ending Bad=0 gives 0.
                                                    int startIndex=data.indexOf("Bad")+4;
                                                    capacity=data.substring(startIndex);
                                                    System.out.println("Bad="+capacity);
                                                }
                                            }
                                            br.close();
                                            // Plug 1 with Bad 0 is the only pair that maps to
                                            // Normal.
                                            if(hddstatus.equals("1") && capacity.equals("0"))
                                            {
                                                hddstatus="Normal";
                                            }
                                            else if(hddstatus.equals("1") && capacity.equals("1"))
                                            {
                                                hddstatus="Not Working";
                                            }
                                            else if(hddstatus.equals("0"))
                                            {
                                                hddstatus="No Disk";
                                            }

                                            // Three OCR runs, one per image, in channel order.
                                            int x=image2text("D:\\cpimg10.jpg");
                                            int y=image2text("D:\\cpimg11.jpg");
                                            int z=image2text("D:\\cpimg12.jpg");
                                             
                                            // Any return other than 0 maps to not working;
                                            // image2text only returns 0 or 1.
                                            if(x==0){cam1="working";System.out.println("Camera1 is OK");}
                                            else{cam1="not working";System.out.println("Camera1 not working");}
                                            
                                            if(y==0){cam2="working";System.out.println("Camera2 is OK");}
                                            else{cam2="not working";System.out.println("Camera2 not working");}
                                            
                                            if(z==0){cam3="working";System.out.println("Camera3 is OK");}
                                            else{cam3="not working";System.out.println("Camera3 not working");}
                                          
                                        } catch (Exception ex) {
                                            System.out.println(ex.getMessage());
                                        }
                                    }
                                    try {
                                        Connection connr = DriverManager.getConnection(System.getProperty("dvr_monitor.url", "jdbc:mysql://203.0.113.10:3306/dvr_monitor?user=dvr_monitor_user&password=CHANGE_ME"));
                                        PreparedStatement stmtr;
                                        int status;
                                        // status mirrors the gate, so status 1 sites reached the
                                        // HTTP step.
                                        if (!latency.equals("") && latency_value <= 1500) {
                                            status = 1;
                                        } else {
                                            status = 0;
                                        }
                                        // The formatter pattern gives a 24-hour clock with
                                        // seconds.
                                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date d = new Date();
                                        String strDate = sdfDate.format(d);
                                        // Full form: the cameras may be empty if the snapshot
                                        // block threw, while hddstatus holds whatever the parse
                                        // had reached.
                                        if (status == 1 && flag == 0) {
                                            stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, strDate);
                                            stmtr.setString(4, cam1);
                                            stmtr.setString(5, cam2);
                                            stmtr.setString(6, cam3);
                                            stmtr.setString(7, hddstatus);
                                            stmtr.setString(8, latency);
                                            stmtr.setString(9, capacity);
                                            stmtr.setString(10, freespace);
                                            stmtr.setString(11, StartDateTime);
                                            stmtr.setString(12, String.valueOf(flag));
                                            stmtr.setString(13, ip);
                                        } else if (status == 1 && flag == 1) {
                                            // last_communication keeps its earlier value here, so
                                            // it still shows the last full update.
                                            stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,login_status=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, String.valueOf(flag));
                                            stmtr.setString(4, ip);
                                        } else {
                                            // Only cdate, status 0 and latency change for sites
                                            // that failed the ping gate.
                                            stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,latency=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, latency);
                                            stmtr.setString(4, ip);
                                        }
                                        // Rows are matched by ip alone.
                                        stmtr.executeUpdate();
                                        connr.close();
                                    } catch (Exception ec) {
                                        System.out.println("Remote Update Error:" + ec.getMessage());
                                    }
                                } catch (Exception ec) {
                                    // Errors before the remote update skip it for this site; the
                                    // pass moves on.
                                    System.out.println("Connection error:" + ec.getMessage());
                                }
                            }
                            // Closing here ends the pass over rows 180 to 239.
                            rs.close();
                            con_local.close();
                        } catch (Exception ex) {
                            System.out.println(ex.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    // Only driver-load exceptions arrive here.
                    System.out.println(ex.getMessage());
                }
            }

        }.start();
        // Fifth worker: LIMIT 240,60 gives it rows 240 to 299, port info goes to cpdvr5.txt and
        // snapshots to cpimg13 through cpimg15.
        new Thread() {

            public void run() {
                try {
                    // Each worker loads the driver independently before entering its loop.
                    Class.forName("com.mysql.jdbc.Driver").newInstance();
                    Connection con_local;
                    Statement stmt_local;
                    ResultSet rs;
                    int id = 0;
                    String atmid = "";
                    String ip = "";
                    int round = 0;
                    // The worker loops forever; nothing in the code stops it once it is running.
                    while (true) {
                        try {
                            con_local = DriverManager.getConnection("jdbc:mysql://127.0.0.1/esurv?user=root&password=");
                            stmt_local = con_local.createStatement();
                            // Offset 240: this worker has sites only when more than 240 rows
                            // match.
                            rs = stmt_local.executeQuery("SELECT dvrip,atmid,username,password  FROM `sites` WHERE (`dvrname`='cpplus' or `dvrname`='dahuva') AND `live`='Y' limit 240,60");
                            while (rs.next()) {
                                try {
                                    atmid = rs.getString(2);
                                    // Position 1 of the SELECT list is dvrip.
                                    ip = rs.getString(1);
                                    final String user = rs.getString(3);
                                    final String pwd = rs.getString(4);
                                    String cam1 = "", cam2 = "", cam3 = "";
                                    String hddstatus = "";
                                    String capacity = "";
                                    String freespace = "";
                                    String StartDateTime = "";
                                    // flag 1 until the port-info request succeeds for this site.
                                    int flag = 1;
                                    String latency = "";
                                    int latency_value = 0;
                                    try {
                                        // ping runs with the ip as its only argument.
                                        String command = "ping  " + ip;
                                        Process p = Runtime.getRuntime().exec(command);
                                        BufferedReader bufferedReader = new BufferedReader(
                                                new InputStreamReader(p.getInputStream()));
                                        StringBuilder log = new StringBuilder();
                                        String line = null;
                                        while ((line = bufferedReader.readLine()) != null) {
                                            log.append(line + "\n");
                                            if (line.indexOf("Average") != -1) {
                                                // Skipping 9 characters from the start of Average
                                                // leaves the text after the equals sign; trim
                                                // removes the leading space.
                                                latency = line.substring(line.indexOf("Average") + 9).trim();
                                                latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
                                            }
                                        }
                                        System.out.println(log.toString());
                                        System.out.println(latency + " : " + latency_value);
                                    } catch (Exception e) {
                                        System.out.println(e.getMessage());
                                    }
                                    // The same 1500 ms threshold as every other worker.
                                    if (!latency.equals("") && latency_value <= 1500) {
                                        Authenticator authenticator = new Authenticator() {
                                            protected PasswordAuthentication getPasswordAuthentication() {
                                                return new PasswordAuthentication(user, pwd.toCharArray());
                                            }
                                        };
                                        // Storage port info from port 81, with the row's own
                                        // credentials.
                                        String webPage = "http://" + ip + ":81/cgi-bin/storageDevice.cgi?action=factory.getPortInfo";
                                        String authString = user + ":" + pwd;
                                        System.out.println("auth string: " + user + ":****");
                                        // Base64 of user, colon and password, sent as a Basic
                                        // Authorization header.
                                        byte[] authEncBytes = org.apache.commons.codec.binary.Base64.encodeBase64(authString.getBytes());
                                        String authStringEnc = new String(authEncBytes);
                                        // cpdvr5.txt is used only by this worker.
                                        File f = new File("cpdvr5.txt");
                                        FileWriter fw = new FileWriter(f);
                                        try {
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // Throws on a refused connection, a timeout or an HTTP
                                            // error status, and flag then stays 1.
                                            InputStream is = urlConnection.getInputStream();
                                            InputStreamReader isr = new InputStreamReader(is);
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            int numCharsRead;
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            String result = sb.toString();
                                            // Written before flag changes, so a cleared flag
                                            // always means the file holds the body.
                                            fw.write(result);
                                            fw.close();
                                            flag = 0;
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                        } catch (Exception ex) {
                                            System.out.println(ex.getMessage());
                                            // Failure leaves the file empty and flag at 1.
                                            fw.close();
                                        }

                                        // Any exception from here to the end of the block is
                                        // printed, and the remote update still follows.
                                        if (flag == 0) try {
                                            webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi";
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            InputStream is = urlConnection.getInputStream();
                                            // cpimg13.jpg receives the channel-less snapshot.
                                            OutputStream os = new FileOutputStream("D:\\cpimg13.jpg");

                                            byte[] b = new byte[2048];
                                            int length;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();
                                            
                                            // Second image, channel=1, saved to cpimg14.jpg.
                                            webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=1";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\cpimg14.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();
                                           
                                            // Third image, channel=2, saved to cpimg15.jpg.
                                            webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=2";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\cpimg15.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();
                                            
                                            // Only the lines with Plug or Bad matter; all other
                                            // lines are read and ignored.
                                            FileReader fr=new FileReader(f);
                                            BufferedReader br=new BufferedReader(fr);
                                            String data; 
                                            while((data=br.readLine())!=null)
                                            {
                                                if(data.indexOf("Plug")!=-1)
                                                {
                                                    System.out.println(data);
                                                    // The substring runs to the end of the line, so only
                                                    // a line ending exactly Plug=1 or Plug=0 maps
                                                    // cleanly.
                                                    int startIndex=data.indexOf("Plug")+5;
                                                    hddstatus=data.substring(startIndex);
                                                    System.out.println("Plug="+hddstatus);
                                                }
                                                else if(data.indexOf("Bad")!=-1)
                                                {
                                                    int startIndex=data.indexOf("Bad")+4;
                                                    capacity=data.substring(startIndex);
                                                    System.out.println("Bad="+capacity);
                                                }
                                            }
                                            br.close();
                                            // No Plug line leaves hddstatus empty, which matches
                                            // none of the three tests.
                                            if(hddstatus.equals("1") && capacity.equals("0"))
                                            {
                                                hddstatus="Normal";
                                            }
                                            else if(hddstatus.equals("1") && capacity.equals("1"))
                                            {
                                                hddstatus="Not Working";
                                            }
                                            else if(hddstatus.equals("0"))
                                            {
                                                hddstatus="No Disk";
                                            }

                                            // An exception in any OCR call other than a
                                            // TesseractException leaves the cameras empty.
                                            int x=image2text("D:\\cpimg13.jpg");
                                            int y=image2text("D:\\cpimg14.jpg");
                                            int z=image2text("D:\\cpimg15.jpg");
                                            
                                            // A matched overlay gives not working; no match gives
                                            // working.
                                            if(x==0){cam1="working";System.out.println("Camera1 is OK");}
                                            else{cam1="not working";System.out.println("Camera1 not working");}
                                             
                                            if(y==0){cam2="working";System.out.println("Camera2 is OK");}
                                            else{cam2="not working";System.out.println("Camera2 not working");}
                                             
                                            if(z==0){cam3="working";System.out.println("Camera3 is OK");}
                                            else{cam3="not working";System.out.println("Camera3 not working");}
                                           
                                        } catch (Exception ex) {
                                            System.out.println(ex.getMessage());
                                        }
                                    }
                                    try {
                                        // One monitoring connection per site, opened and closed
                                        // around a single update.
                                        Connection connr = DriverManager.getConnection(System.getProperty("dvr_monitor.url", "jdbc:mysql://203.0.113.10:3306/dvr_monitor?user=dvr_monitor_user&password=CHANGE_ME"));
                                        PreparedStatement stmtr;
                                        int status;
                                        // A failed ping parse leaves latency empty and gives
                                        // status 0.
                                        if (!latency.equals("") && latency_value <= 1500) {
                                            status = 1;
                                        } else {
                                            status = 0;
                                        }
                                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date d = new Date();
                                        String strDate = sdfDate.format(d);
                                        // Reachable and logged in: the full row, with login_status
                                        // 0.
                                        if (status == 1 && flag == 0) {
                                            stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, strDate);
                                            stmtr.setString(4, cam1);
                                            stmtr.setString(5, cam2);
                                            stmtr.setString(6, cam3);
                                            stmtr.setString(7, hddstatus);
                                            stmtr.setString(8, latency);
                                            stmtr.setString(9, capacity);
                                            stmtr.setString(10, freespace);
                                            stmtr.setString(11, StartDateTime);
                                            stmtr.setString(12, String.valueOf(flag));
                                            stmtr.setString(13, ip);
                                        } else if (status == 1 && flag == 1) {
                                            // Reachable but the port-info request failed:
                                            // login_status 1.
                                            stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,login_status=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, String.valueOf(flag));
                                            stmtr.setString(4, ip);
                                        } else {
                                            // Unreachable: latency may be empty or above 1500 ms.
                                            stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,latency=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, latency);
                                            stmtr.setString(4, ip);
                                        }
                                        // The number of rows changed is not used.
                                        stmtr.executeUpdate();
                                        connr.close();
                                    } catch (Exception ec) {
                                        System.out.println("Remote Update Error:" + ec.getMessage());
                                    }
                                } catch (Exception ec) {
                                    // A failure here means this site got no remote update on this
                                    // pass.
                                    System.out.println("Connection error:" + ec.getMessage());
                                }
                            }
                            // The pass over rows 240 to 299 is complete.
                            rs.close();
                            con_local.close();
                        } catch (Exception ex) {
                            System.out.println(ex.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    // The worker stops after printing this.
                    System.out.println(ex.getMessage());
                }
            }

        }.start();
        // Sixth worker: LIMIT 300,60 gives it rows 300 to 359, port info goes to cpdvr6.txt and
        // snapshots to cpimg16 through cpimg18.
        new Thread() {

            public void run() {
                try {
                    // Driver registration for this worker's own connections.
                    Class.forName("com.mysql.jdbc.Driver").newInstance();
                    Connection con_local;
                    Statement stmt_local;
                    ResultSet rs;
                    int id = 0;
                    String atmid = "";
                    String ip = "";
                    int round = 0;
                    // Each pass re-reads the window, so credential changes in the sites table
                    // apply on the next pass.
                    while (true) {
                        try {
                            con_local = DriverManager.getConnection("jdbc:mysql://127.0.0.1/esurv?user=root&password=");
                            stmt_local = con_local.createStatement();
                            // Offset 300: with 330 matching sites this worker gets rows 300 to
                            // 329, which is 30 sites.
                            rs = stmt_local.executeQuery("SELECT dvrip,atmid,username,password  FROM `sites` WHERE (`dvrname`='cpplus' or `dvrname`='dahuva') AND `live`='Y' limit 300,60");
                            while (rs.next()) {
                                try {
                                    atmid = rs.getString(2);
                                    ip = rs.getString(1);
                                    final String user = rs.getString(3);
                                    // Read from column 4, the password field of the SELECT list.
                                    final String pwd = rs.getString(4);
                                    String cam1 = "", cam2 = "", cam3 = "";
                                    String hddstatus = "";
                                    String capacity = "";
                                    String freespace = "";
                                    String StartDateTime = "";
                                    // The default failure value; the full update needs it cleared.
                                    int flag = 1;
                                    String latency = "";
                                    int latency_value = 0;
                                    try {
                                        // The worker waits for ping's output to end before going
                                        // on.
                                        String command = "ping  " + ip;
                                        Process p = Runtime.getRuntime().exec(command);
                                        BufferedReader bufferedReader = new BufferedReader(
                                                new InputStreamReader(p.getInputStream()));
                                        StringBuilder log = new StringBuilder();
                                        String line = null;
                                        while ((line = bufferedReader.readLine()) != null) {
                                            log.append(line + "\n");
                                            if (line.indexOf("Average") != -1) {
                                                // For a line ending Average = 250ms, latency becomes
                                                // 250ms.
                                                latency = line.substring(line.indexOf("Average") + 9).trim();
                                                // 250ms parses to 250, which passes the gate below.
                                                latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
                                            }
                                        }
                                        System.out.println(log.toString());
                                        System.out.println(latency + " : " + latency_value);
                                    } catch (Exception e) {
                                        System.out.println(e.getMessage());
                                    }
                                    // At 1501 ms or more, or with no parsed average, the device is
                                    // not contacted.
                                    if (!latency.equals("") && latency_value <= 1500) {
                                        Authenticator authenticator = new Authenticator() {
                                            protected PasswordAuthentication getPasswordAuthentication() {
                                                return new PasswordAuthentication(user, pwd.toCharArray());
                                            }
                                        };
                                        // Same endpoint and port as the other workers.
                                        String webPage = "http://" + ip + ":81/cgi-bin/storageDevice.cgi?action=factory.getPortInfo";
                                        String authString = user + ":" + pwd;
                                        System.out.println("auth string: " + user + ":****");
                                        byte[] authEncBytes = org.apache.commons.codec.binary.Base64.encodeBase64(authString.getBytes());
                                        String authStringEnc = new String(authEncBytes);
                                        // cpdvr6.txt is separate from every other worker's file.
                                        File f = new File("cpdvr6.txt");
                                        FileWriter fw = new FileWriter(f);
                                        try {
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // A read timeout surfaces here or in the read loop,
                                            // and either way flag stays 1.
                                            InputStream is = urlConnection.getInputStream();
                                            InputStreamReader isr = new InputStreamReader(is);
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            int numCharsRead;
                                            // Reads up to 1024 characters per call.
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            String result = sb.toString();
                                            fw.write(result);
                                            fw.close();
                                            // Cleared only after the body was fully read and
                                            // saved.
                                            flag = 0;
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                        } catch (Exception ex) {
                                            System.out.println(ex.getMessage());
                                            // Closed so the empty file is not left open.
                                            fw.close();
                                        }

                                        // Skipped entirely when the port-info request failed.
                                        if (flag == 0) try {
                                            webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi";
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            InputStream is = urlConnection.getInputStream();
                                            // cpimg16.jpg takes the first, channel-less snapshot.
                                            OutputStream os = new FileOutputStream("D:\\cpimg16.jpg");

                                            byte[] b = new byte[2048];
                                            int length;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();
                                            
                                            // Second image, channel=1, saved to cpimg17.jpg.
                                            webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=1";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\cpimg17.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();
                                           
                                            // Third image, channel=2, saved to cpimg18.jpg.
                                            webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=2";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\cpimg18.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();
                                            
                                            // Parses the saved port info only after all three
                                            // images are on disk.
                                            FileReader fr=new FileReader(f);
                                            BufferedReader br=new BufferedReader(fr);
                                            String data; 
                                            while((data=br.readLine())!=null)
                                            {
                                                if(data.indexOf("Plug")!=-1)
                                                {
                                                    System.out.println(data);
                                                    // For a line ending Plug=1, the start index lands
                                                    // just after the equals sign.
                                                    int startIndex=data.indexOf("Plug")+5;
                                                    hddstatus=data.substring(startIndex);
                                                    System.out.println("Plug="+hddstatus);
                                                }
                                                else if(data.indexOf("Bad")!=-1)
                                                {
                                                    // For a line ending Bad=1, the start index lands
                                                    // just after the equals sign.
                                                    int startIndex=data.indexOf("Bad")+4;
                                                    capacity=data.substring(startIndex);
                                                    System.out.println("Bad="+capacity);
                                                }
                                            }
                                            br.close();
                                            // Plug 1 and Bad 1 gives Not Working; Plug 0 gives No
                                            // Disk.
                                            if(hddstatus.equals("1") && capacity.equals("0"))
                                            {
                                                hddstatus="Normal";
                                            }
                                            else if(hddstatus.equals("1") && capacity.equals("1"))
                                            {
                                                hddstatus="Not Working";
                                            }
                                            else if(hddstatus.equals("0"))
                                            {
                                                hddstatus="No Disk";
                                            }

                                            // The images are read back by the paths written above.
                                            int x=image2text("D:\\cpimg16.jpg");
                                            int y=image2text("D:\\cpimg17.jpg");
                                            int z=image2text("D:\\cpimg18.jpg");
                                             
                                            // cam1 reflects the channel-less snapshot in
                                            // cpimg16.jpg.
                                            if(x==0){cam1="working";System.out.println("Camera1 is OK");}
                                            else{cam1="not working";System.out.println("Camera1 not working");}
                                             
                                            if(y==0){cam2="working";System.out.println("Camera2 is OK");}
                                            else{cam2="not working";System.out.println("Camera2 not working");}
                                             
                                            if(z==0){cam3="working";System.out.println("Camera3 is OK");}
                                            else{cam3="not working";System.out.println("Camera3 not working");}
                                          
                                        } catch (Exception ex) {
                                            System.out.println(ex.getMessage());
                                        }
                                    }
                                    try {
                                        // Opened after all device work for this site is done.
                                        Connection connr = DriverManager.getConnection(System.getProperty("dvr_monitor.url", "jdbc:mysql://203.0.113.10:3306/dvr_monitor?user=dvr_monitor_user&password=CHANGE_ME"));
                                        PreparedStatement stmtr;
                                        int status;
                                        // Uses the same ping figures as the gate above.
                                        if (!latency.equals("") && latency_value <= 1500) {
                                            status = 1;
                                        } else {
                                            status = 0;
                                        }
                                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date d = new Date();
                                        String strDate = sdfDate.format(d);
                                        // Written only when the ping passed and port info arrived.
                                        if (status == 1 && flag == 0) {
                                            stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, strDate);
                                            stmtr.setString(4, cam1);
                                            stmtr.setString(5, cam2);
                                            stmtr.setString(6, cam3);
                                            stmtr.setString(7, hddstatus);
                                            stmtr.setString(8, latency);
                                            stmtr.setString(9, capacity);
                                            stmtr.setString(10, freespace);
                                            stmtr.setString(11, StartDateTime);
                                            stmtr.setString(12, String.valueOf(flag));
                                            stmtr.setString(13, ip);
                                        } else if (status == 1 && flag == 1) {
                                            // Only time, status and login flag change in this
                                            // form.
                                            stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,login_status=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, String.valueOf(flag));
                                            stmtr.setString(4, ip);
                                        } else {
                                            // latency carries the raw text, so a rejected ping
                                            // stores the measured value, such as 1600ms.
                                            stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,latency=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, latency);
                                            stmtr.setString(4, ip);
                                        }
                                        // Updates every row whose ip matches.
                                        stmtr.executeUpdate();
                                        connr.close();
                                    } catch (Exception ec) {
                                        System.out.println("Remote Update Error:" + ec.getMessage());
                                    }
                                } catch (Exception ec) {
                                    // The loop continues with the next row after printing.
                                    System.out.println("Connection error:" + ec.getMessage());
                                }
                            }
                            // Ends the pass over rows 300 to 359.
                            rs.close();
                            con_local.close();
                        } catch (Exception ex) {
                            System.out.println(ex.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    // Printed when the driver load fails; the worker then stops.
                    System.out.println(ex.getMessage());
                }
            }

        }.start();
        // Seventh worker: LIMIT 360,60 gives it rows 360 to 419, port info goes to cpdvr7.txt and
        // snapshots to cpimg19 through cpimg21. Rows from 420 on fall outside every worker's
        // window.
        new Thread() {

            public void run() {
                try {
                    // Same driver load as the other workers; failure ends this thread alone.
                    Class.forName("com.mysql.jdbc.Driver").newInstance();
                    Connection con_local;
                    Statement stmt_local;
                    ResultSet rs;
                    int id = 0;
                    String atmid = "";
                    String ip = "";
                    int round = 0;
                    // The last window is re-polled continuously, like the others.
                    while (true) {
                        try {
                            con_local = DriverManager.getConnection("jdbc:mysql://127.0.0.1/esurv?user=root&password=");
                            stmt_local = con_local.createStatement();
                            // Offset 360: this worker has sites only when more than 360 rows
                            // match, and it returns at most 60 of them.
                            rs = stmt_local.executeQuery("SELECT dvrip,atmid,username,password  FROM `sites` WHERE (`dvrname`='cpplus' or `dvrname`='dahuva') AND `live`='Y' limit 360,60");
                            while (rs.next()) {
                                try {
                                    atmid = rs.getString(2);
                                    // The ip from column 1 is used for ping, every HTTP request
                                    // and the update key.
                                    ip = rs.getString(1);
                                    final String user = rs.getString(3);
                                    final String pwd = rs.getString(4);
                                    String cam1 = "", cam2 = "", cam3 = "";
                                    String hddstatus = "";
                                    String capacity = "";
                                    String freespace = "";
                                    String StartDateTime = "";
                                    // Cleared to 0 only by a successful port-info read.
                                    int flag = 1;
                                    String latency = "";
                                    int latency_value = 0;
                                    try {
                                        // One ping process per site, started and read to the end
                                        // before the gate is checked.
                                        String command = "ping  " + ip;
                                        Process p = Runtime.getRuntime().exec(command);
                                        BufferedReader bufferedReader = new BufferedReader(
                                                new InputStreamReader(p.getInputStream()));
                                        StringBuilder log = new StringBuilder();
                                        String line = null;
                                        while ((line = bufferedReader.readLine()) != null) {
                                            log.append(line + "\n");
                                            if (line.indexOf("Average") != -1) {
                                                // Nine characters past the start of the label is
                                                // where the value text begins.
                                                latency = line.substring(line.indexOf("Average") + 9).trim();
                                                latency_value = Integer.parseInt(latency.substring(0, latency.indexOf("ms")));
                                            }
                                        }
                                        System.out.println(log.toString());
                                        System.out.println(latency + " : " + latency_value);
                                    } catch (Exception e) {
                                        System.out.println(e.getMessage());
                                    }
                                    // Gate: a parsed average of 1500 ms or less.
                                    if (!latency.equals("") && latency_value <= 1500) {
                                        Authenticator authenticator = new Authenticator() {
                                            protected PasswordAuthentication getPasswordAuthentication() {
                                                return new PasswordAuthentication(user, pwd.toCharArray());
                                            }
                                        };
                                        // First HTTP request for this site; its success gates the
                                        // rest.
                                        String webPage = "http://" + ip + ":81/cgi-bin/storageDevice.cgi?action=factory.getPortInfo";
                                        String authString = user + ":" + pwd;
                                        System.out.println("auth string: " + user + ":****");
                                        byte[] authEncBytes = org.apache.commons.codec.binary.Base64.encodeBase64(authString.getBytes());
                                        String authStringEnc = new String(authEncBytes);
                                        // cpdvr7.txt is this worker's own file.
                                        File f = new File("cpdvr7.txt");
                                        // Opening the writer truncates cpdvr7.txt.
                                        FileWriter fw = new FileWriter(f);
                                        try {
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            // A failure here leaves flag at 1, so this site gets
                                            // the reachable-but-no-login update.
                                            InputStream is = urlConnection.getInputStream();
                                            InputStreamReader isr = new InputStreamReader(is);
                                            char[] charArray = new char[1024];
                                            StringBuffer sb = new StringBuffer();
                                            int numCharsRead;
                                            while ((numCharsRead = isr.read(charArray)) > 0) {
                                                sb.append(charArray, 0, numCharsRead);
                                            }
                                            String result = sb.toString();
                                            // Saved before flag is cleared.
                                            fw.write(result);
                                            fw.close();
                                            flag = 0;
                                            System.out.println("*** BEGIN ***");
                                            System.out.println(result);
                                            System.out.println("*** END ***");
                                        } catch (Exception ex) {
                                            System.out.println(ex.getMessage());
                                            // The failure path closes the writer and leaves flag
                                            // unchanged.
                                            fw.close();
                                        }

                                        // An exception in any snapshot or OCR step is printed,
                                        // and this site's remote update still runs on this pass.
                                        if (flag == 0) try {
                                            webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi";
                                            URL url = new URL(webPage);
                                            URLConnection urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            InputStream is = urlConnection.getInputStream();
                                            // cpimg19.jpg takes the channel-less snapshot.
                                            OutputStream os = new FileOutputStream("D:\\cpimg19.jpg");

                                            byte[] b = new byte[2048];
                                            int length;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();
                                            
                                            // Second image, channel=1, saved to cpimg20.jpg.
                                            webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=1";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\cpimg20.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();
                                           
                                            // Third image, channel=2, saved to cpimg21.jpg.
                                            webPage = "http://" + ip + ":81/cgi-bin/snapshot.cgi?channel=2";
                                            url = new URL(webPage);
                                            urlConnection = url.openConnection();
                                            urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                                            ((HttpURLConnection) urlConnection).setAuthenticator(authenticator);
                                            urlConnection.setConnectTimeout(10000);
                                            urlConnection.setReadTimeout(30000);
                                            is = urlConnection.getInputStream();
                                            os = new FileOutputStream("D:\\cpimg21.jpg");

                                            b = new byte[2048];
                                            length = 0;

                                            while ((length = is.read(b)) != -1) {
                                                os.write(b, 0, length);
                                            }

                                            is.close();
                                            os.close();
                                            
                                            // cpdvr7.txt is read back after the snapshots.
                                            FileReader fr=new FileReader(f);
                                            BufferedReader br=new BufferedReader(fr);
                                            String data; 
                                            while((data=br.readLine())!=null)
                                            {
                                                if(data.indexOf("Plug")!=-1)
                                                {
                                                    System.out.println(data);
                                                    // The rest of a line holding Plug becomes hddstatus.
                                                    int startIndex=data.indexOf("Plug")+5;
                                                    hddstatus=data.substring(startIndex);
                                                    System.out.println("Plug="+hddstatus);
                                                }
                                                else if(data.indexOf("Bad")!=-1)
                                                {
                                                    // The rest of a line holding Bad becomes capacity
                                                    // and is written to the capacity column.
                                                    int startIndex=data.indexOf("Bad")+4;
                                                    capacity=data.substring(startIndex);
                                                    System.out.println("Bad="+capacity);
                                                }
                                            }
                                            br.close();
                                            // Unmatched pairs keep the raw Plug text.
                                            if(hddstatus.equals("1") && capacity.equals("0"))
                                            {
                                                hddstatus="Normal";
                                            }
                                            else if(hddstatus.equals("1") && capacity.equals("1"))
                                            {
                                                hddstatus="Not Working";
                                            }
                                            else if(hddstatus.equals("0"))
                                            {
                                                hddstatus="No Disk";
                                            }

                                            // OCR runs on each of this worker's three images in
                                            // order.
                                            int x=image2text("D:\\cpimg19.jpg");
                                            int y=image2text("D:\\cpimg20.jpg");
                                            int z=image2text("D:\\cpimg21.jpg");
                                             
                                            // Labels follow the image order: cpimg19 to cam1,
                                            // cpimg20 to cam2, cpimg21 to cam3.
                                            if(x==0){cam1="working";System.out.println("Camera1 is OK");}
                                            else{cam1="not working";System.out.println("Camera1 not working");}
                                             
                                            if(y==0){cam2="working";System.out.println("Camera2 is OK");}
                                            else{cam2="not working";System.out.println("Camera2 not working");}
                                             
                                            if(z==0){cam3="working";System.out.println("Camera3 is OK");}
                                            else{cam3="not working";System.out.println("Camera3 not working");}
                                           
                                        } catch (Exception ex) {
                                            System.out.println(ex.getMessage());
                                        }
                                    }
                                    try {
                                        Connection connr = DriverManager.getConnection(System.getProperty("dvr_monitor.url", "jdbc:mysql://203.0.113.10:3306/dvr_monitor?user=dvr_monitor_user&password=CHANGE_ME"));
                                        PreparedStatement stmtr;
                                        int status;
                                        // status 1 needs a parsed average of 1500 ms or less.
                                        if (!latency.equals("") && latency_value <= 1500) {
                                            status = 1;
                                        } else {
                                            status = 0;
                                        }
                                        // Formatted in the JVM's default time zone.
                                        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date d = new Date();
                                        String strDate = sdfDate.format(d);
                                        // The full update, with cdate and last_communication set
                                        // to the same time.
                                        if (status == 1 && flag == 0) {
                                            stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,last_communication=?,cam1=?,cam2=?,cam3=?,hdd=?,latency=?,capacity=?,freespace=?,recording_from=?,login_status=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, strDate);
                                            stmtr.setString(4, cam1);
                                            stmtr.setString(5, cam2);
                                            stmtr.setString(6, cam3);
                                            stmtr.setString(7, hddstatus);
                                            stmtr.setString(8, latency);
                                            stmtr.setString(9, capacity);
                                            stmtr.setString(10, freespace);
                                            stmtr.setString(11, StartDateTime);
                                            stmtr.setString(12, String.valueOf(flag));
                                            stmtr.setString(13, ip);
                                        } else if (status == 1 && flag == 1) {
                                            // A ping reply without port info sets login_status to
                                            // 1.
                                            stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,login_status=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, String.valueOf(flag));
                                            stmtr.setString(4, ip);
                                        } else {
                                            // No usable ping: only the time, status 0 and latency.
                                            stmtr = connr.prepareStatement("update dvr_health set cdate=?,status=?,latency=? where ip=?");
                                            stmtr.setString(1, strDate);
                                            stmtr.setString(2, String.valueOf(status));
                                            stmtr.setString(3, latency);
                                            stmtr.setString(4, ip);
                                        }
                                        // Sends the update chosen above.
                                        stmtr.executeUpdate();
                                        connr.close();
                                    } catch (Exception ec) {
                                        System.out.println("Remote Update Error:" + ec.getMessage());
                                    }
                                } catch (Exception ec) {
                                    // A failure before the update skips it for this site.
                                    System.out.println("Connection error:" + ec.getMessage());
                                }
                            }
                            // Ends the pass over rows 360 to 419.
                            rs.close();
                            con_local.close();
                        } catch (Exception ex) {
                            System.out.println(ex.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    // Reached only when the driver load fails.
                    System.out.println(ex.getMessage());
                }
            }

        }.start();
    }

    // Starts the seven workers, which keep the JVM alive.
    public static void main(String[] args) {
        // The object is not kept; only the seven started threads matter.
        new DVR_cpplus();
    }

    // Returns 1 when the OCR finds a "NO VIDEO" overlay in the snapshot, otherwise 0.
    static int image2text(String imgfile) {
        // A new engine is built on every call, so the workers never share one; three are built per
        // reachable site.
        Tesseract tesseract = new Tesseract();
        try {
            // The tessdata directory is the tessdata system property, or a fixed absolute path on
            // this machine when that is not set, shared by every worker that calls this method.
            tesseract.setDatapath(System.getProperty("tessdata", "D:\\IT\\dist\\disty\\tessdata"));
            // OCR reads only the box whose top-left corner is at x 180, y 250, 350 pixels wide and
            // 100 high, so columns 180 to 529 and rows 250 to 349. The same box is used for every
            // image whatever its size, and text outside it is never seen.
            Rectangle rect = new Rectangle(180, 250, 350, 100);
            // doOCR with a rectangle limits recognition to that region of the image file.
            String text = tesseract.doOCR(new File(imgfile), rect);
            // Printed without a trailing newline, so the next console output follows on the same
            // line.
            System.out.print(text);
            // The four strings cover the letter O or the digit 0, with or without a space after N.
            // The match is case-sensitive, so lowercase text never counts.
            if(text.contains("N 0 VIDEO") || text.contains("N O VIDEO") || text.contains("NO VIDEO") || text.contains("N0 VIDEO") )
            {
                // 1 makes the caller mark that camera not working.
                return 1;
            }
        } catch (TesseractException e) {
            // A TesseractException is printed and treated as "no overlay", so the caller reports
            // that camera as working. Other runtime exceptions from the OCR are not caught here.
            // They propagate to the worker, which prints them and writes the site's row with the
            // cameras left empty.
            e.printStackTrace();
        }
        // Reached when none of the strings appears or a TesseractException was caught; the caller
        // then marks the camera working.
        return 0;
    }
    
}
