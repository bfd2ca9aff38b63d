-- Stand-in for the add-URL database schema of the component that owns that database (the
-- crawler only reads it, in uf/RevisitURLsScanner). Run with Derby's ij against the add-URL
-- database named by ES_ADDURL_DBURL (connection given by -Dij.database=..., ;create=true).
--
-- ESADMIN.SCHEMAS maps a collection (COLID = ES_DERBY_COLID) and crawler
-- (CRWLID = ES_DERBY_CRAWLID) to the schema holding that crawler's ADDURL table.
CREATE TABLE ESADMIN.SCHEMAS (
  COLID VARCHAR(128) NOT NULL,
  CRWLID VARCHAR(128) NOT NULL,
  SCHEMANAME VARCHAR(128) NOT NULL,
  PRIMARY KEY (COLID, CRWLID)
);

-- One row per request: URLS holds one or more URLs or URL patterns (with *), separated by
-- white space. The crawler deletes each row it reads.
CREATE TABLE COL1.ADDURL (
  URLS VARCHAR(32672)
);

-- The default collection and crawler IDs of the console start (adm/WCStandalone).
INSERT INTO ESADMIN.SCHEMAS (COLID, CRWLID, SCHEMANAME) VALUES ('col1', 'crawlerId', 'COL1');
