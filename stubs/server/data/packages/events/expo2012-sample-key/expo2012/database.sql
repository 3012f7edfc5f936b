-- Rows of the past event "expo2012", held by the server stand-in (package android_data,
-- file database.sqlite, built with sqlite3 at build time on the bundled sample's schema): the event and its exhibitors.
BEGIN TRANSACTION;

INSERT INTO android_metadata VALUES ('en_US');

INSERT INTO VERSION VALUES ('1');

INSERT INTO EVENT (_id, uuid, name, short_name, language, language_secondary, start_time_epoch, end_time_epoch, time_zone, description, location)
VALUES (1, 'e0002012', 'Sample Expo 2012', 'Sample Expo', 'en', 'de', '1350975600000', '1351353600000', 'Europe/Berlin',
  'Trade fair for modern office and facility (sample data).', 'Exhibition Centre, Cologne');

INSERT INTO BOOTH (_id, uuid, title, description, location_title, type, booth_number, first_letter, row_top, row_bottom)
VALUES (1, 'b0002001', 'Acme Office Furniture', 'Chairs and desks.', 'Hall 1', 'Exhibitor', 'A10', 'A', 'Acme Office Furniture', 'Hall 1, A10');
INSERT INTO BOOTH (_id, uuid, title, description, location_title, type, booth_number, first_letter, row_top, row_bottom)
VALUES (2, 'b0002002', 'Paperless Archive', 'Document scanning.', 'Hall 1', 'Exhibitor', 'B05', 'P', 'Paperless Archive', 'Hall 1, B05');

COMMIT;
