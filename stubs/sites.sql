-- Sample sites for the stand-in devices that stubs/start runs, one for each case the code tells
-- apart, with their dvr_health rows keyed by ip. Loading it again resets them.
DELETE FROM esurv.sites WHERE dvrip IN ('127.0.0.2','127.0.0.3','127.0.0.4','127.0.0.5','127.0.0.6','127.0.0.7','127.255.255.255');
INSERT INTO esurv.sites (dvrip, atmid, username, password, dvrname, live) VALUES
    ('127.0.0.2', 'ATM002', 'admin', 'pw2', 'cpplus', 'Y'),
    ('127.0.0.3', 'ATM003', 'admin', 'pw3', 'dahuva', 'Y'),
    ('127.0.0.4', 'ATM004', 'admin', 'pw4', 'cpplus', 'Y'),
    ('127.0.0.5', 'ATM005', 'admin', 'wrong', 'cpplus', 'Y'),
    ('127.255.255.255', 'ATM255', 'admin', 'pw255', 'cpplus', 'Y'),
    ('127.0.0.6', 'ATM006', 'admin', 'pw6', 'hikvision', 'Y'),
    ('127.0.0.7', 'ATM007', 'admin', 'pw7', 'cpplus', 'N');
REPLACE INTO dvr_monitor.dvr_health (ip) VALUES
    ('127.0.0.2'), ('127.0.0.3'), ('127.0.0.4'), ('127.0.0.5'), ('127.255.255.255'), ('127.0.0.6'), ('127.0.0.7');
