-- The monitoring database that the workers update, one dvr_health row per site ip.
CREATE DATABASE IF NOT EXISTS dvr_monitor;
CREATE TABLE IF NOT EXISTS dvr_monitor.dvr_health (
    ip VARCHAR(64) NOT NULL PRIMARY KEY,
    cdate DATETIME,
    status TINYINT,
    last_communication DATETIME,
    cam1 VARCHAR(32),
    cam2 VARCHAR(32),
    cam3 VARCHAR(32),
    hdd VARCHAR(32),
    latency VARCHAR(32),
    capacity VARCHAR(32),
    freespace VARCHAR(32),
    recording_from VARCHAR(32),
    login_status TINYINT
);
