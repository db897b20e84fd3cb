-- The local site list that every worker reads (database esurv, table sites).
CREATE DATABASE IF NOT EXISTS esurv;
CREATE TABLE IF NOT EXISTS esurv.sites (
    dvrip VARCHAR(64) NOT NULL,
    atmid VARCHAR(64),
    username VARCHAR(64),
    password VARCHAR(64),
    dvrname VARCHAR(32),
    live CHAR(1)
);
