-- Database of the past event "expo2012", held by the server stand-in (package android_data,
-- file database.sqlite, built with sqlite3 at build time): the event and its exhibitors.
PRAGMA encoding = 'UTF-8';
BEGIN TRANSACTION;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE VERSION (version TEXT);
INSERT INTO VERSION VALUES ('1');

CREATE TABLE EVENT (
  _id INTEGER PRIMARY KEY, uuid TEXT, name TEXT, short_name TEXT, language TEXT, language_secondary TEXT,
  start_time_epoch TEXT, end_time_epoch TEXT, time_zone TEXT, description TEXT, location TEXT,
  document_overview TEXT, document_tips TEXT, session_tips TEXT, booth_tips TEXT, people TEXT);
INSERT INTO EVENT (_id, uuid, name, short_name, language, language_secondary, start_time_epoch, end_time_epoch, time_zone, description, location)
VALUES (1, 'e0002012', 'Sample Expo 2012', 'Sample Expo', 'en', 'de', '1350975600000', '1351353600000', 'Europe/Berlin',
  'Trade fair for modern office and facility (sample data).', 'Exhibition Centre, Cologne');

CREATE TABLE BOOTH (
  _id INTEGER PRIMARY KEY, uuid TEXT, title TEXT, description TEXT, contact_person TEXT, location TEXT, location_title TEXT,
  type TEXT, track_uuid TEXT, track_title TEXT, documents TEXT, my_plan INTEGER DEFAULT 0, recommended INTEGER DEFAULT 0,
  booth_number TEXT, top_sponsor INTEGER DEFAULT 0, brands TEXT, first_letter TEXT, row_top TEXT, row_bottom TEXT,
  sharing_content TEXT, productcategories TEXT, first_product_category TEXT, external_id TEXT, timestamp TEXT,
  meg_table_image TEXT, meg_basic_detail_image TEXT, meg_detail_image TEXT, meg_table_image_full_url TEXT,
  meg_basic_detail_image_full_url TEXT, meg_detail_image_full_url TEXT);
INSERT INTO BOOTH (_id, uuid, title, description, location_title, type, booth_number, first_letter, row_top, row_bottom)
VALUES (1, 'b0002001', 'Acme Office Furniture', 'Chairs and desks.', 'Hall 1', 'Exhibitor', 'A10', 'A', 'Acme Office Furniture', 'Hall 1, A10');
INSERT INTO BOOTH (_id, uuid, title, description, location_title, type, booth_number, first_letter, row_top, row_bottom)
VALUES (2, 'b0002002', 'Paperless Archive', 'Document scanning.', 'Hall 1', 'Exhibitor', 'B05', 'P', 'Paperless Archive', 'Hall 1, B05');

COMMIT;
