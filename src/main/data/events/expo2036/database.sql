-- Sample event database of the bundled event "expo2036" (package android_data, file database.sqlite).
-- Built at build time with: sqlite3 database.sqlite < database.sql
-- Table names are the EntityColumns.Entities names, columns the ones of the EntityColumns nested classes.
-- Times (start_time_epoch, end_time_epoch) are epoch milliseconds; TRACK.color is a decimal ARGB int.
-- Multi-uuid columns (documents, moderator, booths, products, items) are space-separated.
-- Map coordinates (*_normalized, NODE.x_normalized/y_normalized) are fractions of the floor page (0..1).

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
VALUES (1, 'e0000001', 'Sample Expo 2036', 'Sample Expo', 'en', 'de', '2108152800000', '2108325600000', 'Europe/Berlin',
  'International trade fair for modern office and facility (sample data).', 'Exhibition Centre, Cologne');

CREATE TABLE TRACK (_id INTEGER PRIMARY KEY, uuid TEXT, title TEXT, track_order TEXT, short_title TEXT, color TEXT, event TEXT);
INSERT INTO TRACK VALUES (1, 't0000001', 'Office Design', '1', 'Design', '-16776961', 'e0000001');
INSERT INTO TRACK VALUES (2, 't0000002', 'Workplace Technology', '2', 'Tech', '-16744448', 'e0000001');

-- Two map floors (display_as_map = 1, mapfloor 0..n-1) and one session room drawn on the Hall 1 floor.
CREATE TABLE LOCATION (
  _id INTEGER PRIMARY KEY, uuid TEXT, upper TEXT, lower TEXT, upper_short TEXT, lower_short TEXT, row_top TEXT,
  row_middle TEXT, detail_title TEXT, display_as_map INTEGER DEFAULT 0, parent_uuid TEXT, first_letter TEXT,
  map_width TEXT, map_height TEXT, row_bottom TEXT, bounding_box TEXT, mapfloor TEXT, floor_label TEXT,
  map_original TEXT, map_original_full_url TEXT, map_original_full_url_binary BLOB,
  meg_bb10_image TEXT, meg_bb10_image_full_url TEXT, meg_bb10_image_full_url_binary BLOB, annotation TEXT,
  meg_basic_detail_image_full_url TEXT, meg_full_image_full_url TEXT);
INSERT INTO LOCATION (_id, uuid, upper, lower, upper_short, lower_short, row_top, row_middle, detail_title, display_as_map,
  parent_uuid, first_letter, map_width, map_height, row_bottom, mapfloor, floor_label, map_original, map_original_full_url,
  map_original_full_url_binary, annotation)
VALUES (1, 'l0000001', 'Hall 1', 'Ground floor', 'H1', 'H1', 'Hall 1', 'Ground floor', 'Hall 1', 1,
  NULL, 'H', '800', '600', 'Office furniture', '0', 'Hall 1', 'hall_1.pdf', 'http://127.0.0.1:18080/maps/hall_1.pdf',
  X'255044462d312e340a312030206f626a0a3c3c202f54797065202f436174616c6f67202f5061676573203220302052203e3e0a656e646f626a0a322030206f626a0a3c3c202f54797065202f5061676573202f4b696473205b33203020525d202f436f756e742031203e3e0a656e646f626a0a332030206f626a0a3c3c202f54797065202f50616765202f506172656e74203220302052202f4d65646961426f78205b30203020383030203630305d202f436f6e74656e7473203420302052202f5265736f7572636573203c3c203e3e203e3e0a656e646f626a0a342030206f626a0a3c3c202f4c656e677468203939203e3e0a73747265616d0a302e3620302e3620302e36205247203220770a3430203330203732302035343020726520530a383020343230203136302031323020726520530a34383020333630203234302031383020726520530a383020313230203136302031323020726520530a656e6473747265616d0a656e646f626a0a787265660a3020350a303030303030303030302036353533352066200a30303030303030303039203030303030206e200a30303030303030303538203030303030206e200a30303030303030313135203030303030206e200a30303030303030323139203030303030206e200a747261696c65720a3c3c202f53697a652035202f526f6f74203120302052203e3e0a7374617274787265660a3336370a2525454f460a', 'a0000001');
INSERT INTO LOCATION (_id, uuid, upper, lower, upper_short, lower_short, row_top, row_middle, detail_title, display_as_map,
  parent_uuid, first_letter, map_width, map_height, row_bottom, mapfloor, floor_label, map_original, map_original_full_url,
  map_original_full_url_binary, annotation)
VALUES (2, 'l0000002', 'Hall 2', 'First floor', 'H2', 'H2', 'Hall 2', 'First floor', 'Hall 2', 1,
  NULL, 'H', '800', '600', 'Workplace technology', '1', 'Hall 2', 'hall_2.pdf', 'http://127.0.0.1:18080/maps/hall_2.pdf',
  X'255044462d312e340a312030206f626a0a3c3c202f54797065202f436174616c6f67202f5061676573203220302052203e3e0a656e646f626a0a322030206f626a0a3c3c202f54797065202f5061676573202f4b696473205b33203020525d202f436f756e742031203e3e0a656e646f626a0a332030206f626a0a3c3c202f54797065202f50616765202f506172656e74203220302052202f4d65646961426f78205b30203020383030203630305d202f436f6e74656e7473203420302052202f5265736f7572636573203c3c203e3e203e3e0a656e646f626a0a342030206f626a0a3c3c202f4c656e677468203539203e3e0a73747265616d0a302e3620302e3620302e36205247203220770a3430203330203732302035343020726520530a33323020323430203136302031323020726520530a656e6473747265616d0a656e646f626a0a787265660a3020350a303030303030303030302036353533352066200a30303030303030303039203030303030206e200a30303030303030303538203030303030206e200a30303030303030313135203030303030206e200a30303030303030323139203030303030206e200a747261696c65720a3c3c202f53697a652035202f526f6f74203120302052203e3e0a7374617274787265660a3332370a2525454f460a', 'a0000101');
INSERT INTO LOCATION (_id, uuid, upper, lower, upper_short, lower_short, row_top, row_middle, detail_title, display_as_map,
  parent_uuid, first_letter, row_bottom, mapfloor, floor_label, annotation)
VALUES (3, 'l0000003', 'Congress Room A', 'Hall 1', 'CR A', 'H1 CR A', 'Congress Room A', 'Hall 1', 'Congress Room A', 0,
  'l0000001', 'C', 'Hall 1', '0', 'Hall 1', 'a0000003');
INSERT INTO LOCATION (_id, uuid, upper, lower, upper_short, lower_short, row_top, row_middle, detail_title, display_as_map,
  parent_uuid, first_letter, row_bottom, mapfloor, floor_label)
VALUES (4, 'l0000004', 'Congress Room B', 'Hall 1', 'CR B', 'H1 CR B', 'Congress Room B', 'Hall 1', 'Congress Room B', 0,
  'l0000001', 'C', 'Hall 1', '0', 'Hall 1');

-- Hotspots. On each floor the hall (container) annotation comes first, then the booths and rooms.
CREATE TABLE ANNOTATION (
  _id INTEGER PRIMARY KEY, uuid TEXT, label TEXT, map_location TEXT, location TEXT, clickable INTEGER DEFAULT 1,
  meglink TEXT, centroid TEXT, svg_path TEXT, bounding_box TEXT, centroid_normalized TEXT, svg_path_normalized TEXT,
  bounding_box_normalized TEXT);
INSERT INTO ANNOTATION VALUES (1, 'a0000001', 'Hall 1', 'l0000001', 'l0000001', 1, 'meglink://LOCATION/l0000001', NULL, NULL, NULL,
  '{"x":0.5,"y":0.5}', 'M 0.05 0.05 L 0.95 0.05 L 0.95 0.95 L 0.05 0.95 Z', '{"x":0.05,"y":0.05,"w":0.9,"h":0.9}');
INSERT INTO ANNOTATION VALUES (2, 'a0000002', 'A10', 'l0000001', 'l0000001', 1, 'meglink://BOOTH/b0000001', NULL, NULL, NULL,
  '{"x":0.2,"y":0.2}', 'M 0.1 0.1 L 0.3 0.1 L 0.3 0.3 L 0.1 0.3 Z', '{"x":0.1,"y":0.1,"w":0.2,"h":0.2}');
INSERT INTO ANNOTATION VALUES (3, 'a0000003', 'CR A', 'l0000001', 'l0000003', 1, 'meglink://LOCATION/l0000003', NULL, NULL, NULL,
  '{"x":0.75,"y":0.25}', 'M 0.6 0.1 L 0.9 0.1 L 0.9 0.4 L 0.6 0.4 Z', '{"x":0.6,"y":0.1,"w":0.3,"h":0.3}');
INSERT INTO ANNOTATION VALUES (4, 'a0000004', 'A20', 'l0000001', 'l0000001', 1, 'meglink://BOOTH/b0000002', NULL, NULL, NULL,
  '{"x":0.2,"y":0.7}', 'M 0.1 0.6 L 0.3 0.6 L 0.3 0.8 L 0.1 0.8 Z', '{"x":0.1,"y":0.6,"w":0.2,"h":0.2}');
INSERT INTO ANNOTATION VALUES (5, 'a0000101', 'Hall 2', 'l0000002', 'l0000002', 1, 'meglink://LOCATION/l0000002', NULL, NULL, NULL,
  '{"x":0.5,"y":0.5}', 'M 0.05 0.05 L 0.95 0.05 L 0.95 0.95 L 0.05 0.95 Z', '{"x":0.05,"y":0.05,"w":0.9,"h":0.9}');
INSERT INTO ANNOTATION VALUES (6, 'a0000102', 'B10', 'l0000002', 'l0000002', 1, 'meglink://BOOTH/b0000003', NULL, NULL, NULL,
  '{"x":0.5,"y":0.5}', 'M 0.4 0.4 L 0.6 0.4 L 0.6 0.6 L 0.4 0.6 Z', '{"x":0.4,"y":0.4,"w":0.2,"h":0.2}');

CREATE TABLE BOOTH (
  _id INTEGER PRIMARY KEY, uuid TEXT, title TEXT, description TEXT, contact_person TEXT, location TEXT, location_title TEXT,
  type TEXT, track_uuid TEXT, track_title TEXT, documents TEXT, my_plan INTEGER DEFAULT 0, recommended INTEGER DEFAULT 0,
  booth_number TEXT, top_sponsor INTEGER DEFAULT 0, brands TEXT, first_letter TEXT, row_top TEXT, row_bottom TEXT,
  sharing_content TEXT, productcategories TEXT, first_product_category TEXT, external_id TEXT, timestamp TEXT,
  meg_table_image TEXT, meg_basic_detail_image TEXT, meg_detail_image TEXT, meg_table_image_full_url TEXT,
  meg_basic_detail_image_full_url TEXT, meg_detail_image_full_url TEXT);
INSERT INTO BOOTH VALUES (1, 'b0000001', 'Acme Office Furniture', 'Chairs, desks and storage for the modern office.',
  'p0000001', 'l0000001', 'Hall 1', 'Exhibitor', 't0000001', 'Office Design', 'd0000001', 1, 1,
  'A10', 1, 'br000001', 'A', 'Acme Office Furniture', 'Hall 1, A10',
  'Acme Office Furniture, Hall 1, booth A10', 'c0000001 c0000002', 'c0000001', 'ext-b1', '2036-10-01T08:00:00Z',
  NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO BOOTH VALUES (2, 'b0000002', 'Brightdesk Lighting', 'Smart lighting for every workplace.',
  'p0000002', 'l0000001', 'Hall 1', 'Exhibitor', 't0000002', 'Workplace Technology', NULL, 0, 0,
  'A20', 0, NULL, 'B', 'Brightdesk Lighting', 'Hall 1, A20',
  'Brightdesk Lighting, Hall 1, booth A20', 'c0000003', 'c0000003', 'ext-b2', '2036-10-01T08:00:00Z',
  NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO BOOTH VALUES (3, 'b0000003', 'Cubicle Systems', 'Acoustic panels and room-in-room solutions.',
  NULL, 'l0000002', 'Hall 2', 'Exhibitor', 't0000001', 'Office Design', NULL, 0, 0,
  'B10', 0, NULL, 'C', 'Cubicle Systems', 'Hall 2, B10',
  'Cubicle Systems, Hall 2, booth B10', NULL, NULL, 'ext-b3', '2036-10-01T08:00:00Z',
  NULL, NULL, NULL, NULL, NULL, NULL);

CREATE TABLE BOOTH_LOCATION (_id INTEGER PRIMARY KEY, uuid TEXT, booth_number TEXT, location TEXT, booth TEXT, annotation TEXT);
INSERT INTO BOOTH_LOCATION VALUES (1, 'bl000001', 'A10', 'l0000001', 'b0000001', 'a0000002');
INSERT INTO BOOTH_LOCATION VALUES (2, 'bl000002', 'A20', 'l0000001', 'b0000002', 'a0000004');
INSERT INTO BOOTH_LOCATION VALUES (3, 'bl000003', 'B10', 'l0000002', 'b0000003', 'a0000102');

-- Navigation graph: one entrance and one stairs node per floor, one node per booth/room annotation.
CREATE TABLE NODE (
  _id INTEGER PRIMARY KEY, uuid TEXT, location_uuid TEXT, label TEXT, node_type TEXT, annotation_uuid TEXT,
  x_normalized TEXT, y_normalized TEXT, x TEXT, y TEXT, title TEXT);
INSERT INTO NODE VALUES (1, 'n0000001', 'l0000001', 'Hall 1 Entrance', 'entrance', NULL, '0.5', '0.95', '400', '570', 'Hall 1 Entrance');
INSERT INTO NODE VALUES (2, 'n0000002', 'l0000001', 'A10', 'booth', 'a0000002', '0.2', '0.35', '160', '210', 'A10');
INSERT INTO NODE VALUES (3, 'n0000003', 'l0000001', 'A20', 'booth', 'a0000004', '0.2', '0.55', '160', '330', 'A20');
INSERT INTO NODE VALUES (4, 'n0000004', 'l0000001', 'Congress Room A', 'room', 'a0000003', '0.75', '0.45', '600', '270', 'Congress Room A');
INSERT INTO NODE VALUES (5, 'n0000005', 'l0000001', 'Hall 1 Stairs', 'stairs', NULL, '0.9', '0.9', '720', '540', 'Hall 1 Stairs');
INSERT INTO NODE VALUES (6, 'n0000101', 'l0000002', 'Hall 2 Entrance', 'entrance', NULL, '0.5', '0.95', '400', '570', 'Hall 2 Entrance');
INSERT INTO NODE VALUES (7, 'n0000102', 'l0000002', 'B10', 'booth', 'a0000102', '0.5', '0.65', '400', '390', 'B10');
INSERT INTO NODE VALUES (8, 'n0000103', 'l0000002', 'Hall 2 Stairs', 'stairs', NULL, '0.9', '0.9', '720', '540', 'Hall 2 Stairs');
-- A closed service entrance: no edge leads to it.
INSERT INTO NODE VALUES (9, 'n0000104', 'l0000002', 'Hall 2 Service Entrance', 'entrance', NULL, '0.1', '0.95', '80', '570', 'Hall 2 Service Entrance');

CREATE TABLE EDGE (uuid TEXT, node_a TEXT, node_b TEXT, distance REAL NOT NULL);
INSERT INTO EDGE VALUES ('g0000001', 'n0000001', 'n0000003', 5.0);
INSERT INTO EDGE VALUES ('g0000002', 'n0000003', 'n0000002', 2.0);
INSERT INTO EDGE VALUES ('g0000003', 'n0000001', 'n0000004', 6.0);
INSERT INTO EDGE VALUES ('g0000004', 'n0000001', 'n0000005', 5.0);
INSERT INTO EDGE VALUES ('g0000005', 'n0000004', 'n0000005', 4.0);
INSERT INTO EDGE VALUES ('g0000006', 'n0000005', 'n0000103', 10.0);
INSERT INTO EDGE VALUES ('g0000007', 'n0000103', 'n0000102', 5.0);
INSERT INTO EDGE VALUES ('g0000008', 'n0000101', 'n0000102', 3.0);
INSERT INTO EDGE VALUES ('g0000009', 'n0000101', 'n0000103', 5.0);
-- A straight aisle from the Hall 1 entrance to A10, longer to walk than the way past A20.
INSERT INTO EDGE VALUES ('g0000010', 'n0000001', 'n0000002', 9.0);

-- Persons: ismoderator 1 so the speakers collection lists them.
CREATE TABLE PERSON (
  _id INTEGER PRIMARY KEY, uuid TEXT, title TEXT, position TEXT, first_name TEXT, last_name TEXT, full_name TEXT,
  first_letter TEXT, description TEXT, contact_details TEXT, documents TEXT, survey_link TEXT, ismoderator INTEGER DEFAULT 0,
  row_top TEXT, row_bottom TEXT, my_plan INTEGER DEFAULT 0, timestamp TEXT, meg_table_image TEXT,
  meg_basic_detail_image TEXT, meg_table_image_full_url TEXT, meg_basic_detail_image_full_url TEXT);
INSERT INTO PERSON VALUES (1, 'p0000001', 'Dr.', 'Head of Design, Acme Office Furniture', 'Jane', 'Miller', 'Dr. Jane Miller',
  'M', 'Jane Miller designs office furniture since 2010.', NULL, NULL, NULL, 1,
  'Dr. Jane Miller', 'Head of Design, Acme Office Furniture', 0, '2036-10-01T08:00:00Z', NULL, NULL, NULL, NULL);
INSERT INTO PERSON VALUES (2, 'p0000002', '', 'CTO, Brightdesk Lighting', 'John', 'Smith', 'John Smith',
  'S', 'John Smith builds connected lighting systems.', NULL, NULL, NULL, 1,
  'John Smith', 'CTO, Brightdesk Lighting', 0, '2036-10-01T08:00:00Z', NULL, NULL, NULL, NULL);

-- Sessions: s000000001 and s000000004 on day 0, s000000002 a sub-session of s000000001, s000000003 on day 1;
-- s000000005 and s000000006 overlap on day 0 in Congress Room B. Session uuids have digits in their first 10
-- characters: the reminders take them as the alarm's id.
CREATE TABLE SESSION (
  _id INTEGER PRIMARY KEY, uuid TEXT, title TEXT, start_time_epoch TEXT, end_time_epoch TEXT, description TEXT,
  location TEXT, location_title TEXT, type TEXT, track_uuid TEXT, track_title TEXT, parent TEXT, survey_link TEXT,
  question_link TEXT, streaming_link TEXT, voting_link TEXT, row_bottom TEXT, row_top TEXT, documents TEXT,
  my_plan INTEGER DEFAULT 0, moderator TEXT, moderator_titles TEXT, recommended INTEGER DEFAULT 0, sponsored_by TEXT,
  first_letter TEXT, sharing_content TEXT, session_type TEXT, external_id TEXT, timestamp TEXT,
  meg_table_image TEXT, meg_table_image_full_url TEXT, meg_basic_detail_image TEXT, meg_basic_detail_image_full_url TEXT,
  meg_detail_image TEXT, meg_detail_image_full_url TEXT);
INSERT INTO SESSION VALUES (1, 's000000001', 'Opening Keynote: The Future of Work', '2108188800000', '2108192400000',
  'How offices change when work happens everywhere.', 'l0000003', 'Congress Room A', 'Keynote', 't0000001', 'Office Design', NULL,
  'http://127.0.0.1:18080/survey/s000000001', 'http://127.0.0.1:18080/question/s000000001', NULL, NULL,
  '10:00 - 11:00, Congress Room A', 'Opening Keynote: The Future of Work', 'd0000001', 0, 'p0000001 p0000002',
  'Dr. Jane Miller, John Smith', 1, 'b0000001', 'O', 'Opening Keynote: The Future of Work, Congress Room A', 'Keynote',
  'ext-s1', '2036-10-01T08:00:00Z', NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO SESSION VALUES (2, 's000000002', 'Q&A with the Speakers', '2108192400000', '2108194200000',
  'Questions from the audience.', 'l0000003', 'Congress Room A', 'Keynote', 't0000001', 'Office Design', 's000000001',
  NULL, NULL, NULL, NULL, '11:00 - 11:30, Congress Room A', 'Q&A with the Speakers', NULL, 0, 'p0000001',
  'Dr. Jane Miller', 0, NULL, 'Q', 'Q&A with the Speakers, Congress Room A', 'Keynote',
  'ext-s2', '2036-10-01T08:00:00Z', NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO SESSION VALUES (3, 's000000003', 'Smart Lighting Workshop', '2108275200000', '2108280600000',
  'Hands-on workshop on sensor-controlled lighting.', 'l0000003', 'Congress Room A', 'Workshop', 't0000002',
  'Workplace Technology', NULL, NULL, NULL, 'http://127.0.0.1:18080/stream/s000000003', NULL,
  '10:00 - 11:30, Congress Room A', 'Smart Lighting Workshop', NULL, 1, 'p0000002', 'John Smith', 0, 'b0000002', 'S',
  'Smart Lighting Workshop, Congress Room A', 'Workshop', 'ext-s3', '2036-10-01T08:00:00Z', NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO SESSION VALUES (4, 's000000004', 'Ergonomics Panel', '2108203200000', '2108206800000',
  'Experts discuss healthy workplaces.', 'l0000003', 'Congress Room A', 'Panel', 't0000002', 'Workplace Technology', NULL,
  NULL, NULL, NULL, 'http://127.0.0.1:18080/voting/s000000004', '14:00 - 15:00, Congress Room A', 'Ergonomics Panel', NULL, 0,
  'p0000002', 'John Smith', 0, NULL, 'E', 'Ergonomics Panel, Congress Room A', 'Panel',
  'ext-s4', '2036-10-01T08:00:00Z', NULL, NULL, NULL, NULL, NULL, NULL);

INSERT INTO SESSION VALUES (5, 's000000005', 'Future Workspace Talk', '2108188800000', '2108194200000',
  'Architects on offices built for hybrid teams.', 'l0000004', 'Congress Room B', 'Talk', 't0000001', 'Office Design', NULL,
  NULL, NULL, NULL, NULL, '10:00 - 11:30, Congress Room B', 'Future Workspace Talk', NULL, 0, 'p0000001', 'Dr. Jane Miller', 0,
  NULL, 'F', 'Future Workspace Talk, Congress Room B', 'Talk', 'ext-s5', '2036-10-01T08:00:00Z', NULL, NULL, NULL, NULL, NULL, NULL);
INSERT INTO SESSION VALUES (6, 's000000006', 'Acoustics Clinic', '2108192400000', '2108196000000',
  'Bring your open-plan noise questions.', 'l0000004', 'Congress Room B', 'Talk', 't0000002', 'Workplace Technology', NULL,
  NULL, NULL, NULL, NULL, '11:00 - 12:00, Congress Room B', 'Acoustics Clinic', NULL, 0, 'p0000002', 'John Smith', 0,
  NULL, 'A', 'Acoustics Clinic, Congress Room B', 'Talk', 'ext-s6', '2036-10-01T08:00:00Z', NULL, NULL, NULL, NULL, NULL, NULL);

CREATE TABLE MODERATOR (_id INTEGER PRIMARY KEY, sessionuuid TEXT, person TEXT, category TEXT);
INSERT INTO MODERATOR VALUES (1, 's000000001', 'p0000001', 'speakers');
INSERT INTO MODERATOR VALUES (2, 's000000001', 'p0000002', 'moderators');
INSERT INTO MODERATOR VALUES (3, 's000000002', 'p0000001', 'speakers');
INSERT INTO MODERATOR VALUES (4, 's000000003', 'p0000002', 'speakers');
INSERT INTO MODERATOR VALUES (5, 's000000004', 'p0000002', 'chairs');

-- Column order is fixed (read by position). uuid = the owning BOOTH or PERSON. phone/email: "value;type,...".
CREATE TABLE CONTACT_DETAIL (
  _id INTEGER PRIMARY KEY, uuid TEXT, country TEXT DEFAULT '', city TEXT DEFAULT '', zip TEXT DEFAULT '',
  address TEXT DEFAULT '', website TEXT DEFAULT '', phone TEXT DEFAULT '', email TEXT NOT NULL DEFAULT '');
INSERT INTO CONTACT_DETAIL VALUES (1, 'b0000001', 'Germany', 'Cologne', '50679', 'Messeplatz 1',
  'http://www.acme.example', '+49 221 1234560;work,+49 221 1234569;fax', 'info@acme.example;work');
INSERT INTO CONTACT_DETAIL VALUES (2, 'b0000002', 'Germany', 'Berlin', '10115', 'Lichtstrasse 5',
  'http://www.brightdesk.example', '+49 30 5550100;work', 'hello@brightdesk.example;work');
INSERT INTO CONTACT_DETAIL VALUES (3, 'p0000001', 'Germany', 'Cologne', '50679', 'Messeplatz 1',
  'http://www.acme.example', '+49 221 1234561;work', 'jane.miller@acme.example;work');

CREATE TABLE PRODUCT (
  _id INTEGER PRIMARY KEY, uuid TEXT, title TEXT, title_secondary TEXT, first_letter TEXT, description TEXT,
  description_secondary TEXT, my_plan INTEGER DEFAULT 0, recommended INTEGER DEFAULT 0, is_new INTEGER DEFAULT 0,
  premium INTEGER DEFAULT 0, booth TEXT, event TEXT, documents TEXT, row_top TEXT, row_bottom TEXT, sharing_content TEXT,
  productcategories TEXT, external_id TEXT, timestamp TEXT, meg_table_image TEXT, meg_table_image_full_url TEXT,
  meg_basic_detail_image TEXT, meg_basic_detail_image_full_url TEXT, meg_detail_image TEXT, meg_detail_image_full_url TEXT,
  meg_full_image TEXT, meg_full_image_full_url TEXT);
INSERT INTO PRODUCT VALUES (1, 'pr000001', 'ErgoChair 3000', 'Office chair', 'E', 'An office chair that adapts to you.',
  NULL, 0, 1, 1, 1, 'b0000001', 'e0000001', 'd0000001', 'ErgoChair 3000', 'Acme Office Furniture',
  'ErgoChair 3000 by Acme Office Furniture', 'c0000001 c0000002', 'ext-pr1', '2036-10-01T08:00:00Z',
  NULL, NULL, 'ergochair.png', 'http://127.0.0.1:18080/images/ergochair.png', NULL, NULL,
  'ergochair_full.png', 'http://127.0.0.1:18080/images/ergochair_full.png');
INSERT INTO PRODUCT VALUES (2, 'pr000002', 'LightPanel Pro', 'Ceiling light', 'L', 'A daylight panel with presence sensor.',
  NULL, 0, 0, 0, 0, 'b0000002', 'e0000001', NULL, 'LightPanel Pro', 'Brightdesk Lighting',
  'LightPanel Pro by Brightdesk Lighting', 'c0000003', 'ext-pr2', '2036-10-01T08:00:00Z',
  NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL);

CREATE TABLE PRODUCT_CATEGORY (
  _id INTEGER PRIMARY KEY, uuid TEXT, event TEXT, title TEXT, first_letter TEXT, booths TEXT, products TEXT,
  row_top TEXT, row_bottom TEXT, parent_uuid TEXT);
INSERT INTO PRODUCT_CATEGORY VALUES (1, 'c0000001', 'e0000001', 'Furniture', 'F', 'b0000001', 'pr000001', 'Furniture', NULL, NULL);
INSERT INTO PRODUCT_CATEGORY VALUES (2, 'c0000002', 'e0000001', 'Chairs', 'C', 'b0000001', 'pr000001', 'Chairs', NULL, 'c0000001');
INSERT INTO PRODUCT_CATEGORY VALUES (3, 'c0000003', 'e0000001', 'Lighting', 'L', 'b0000002', 'pr000002', 'Lighting', NULL, '');

CREATE TABLE BRAND (
  _id INTEGER PRIMARY KEY, uuid TEXT, name TEXT, title TEXT, meg_table_image TEXT, meg_table_image_full_url TEXT,
  meg_table_image_file_size TEXT, meg_basic_detail_image TEXT, meg_basic_detail_image_full_url TEXT,
  meg_basic_detail_image_file_size TEXT);
INSERT INTO BRAND VALUES (1, 'br000001', 'ErgoLine', 'ErgoLine', NULL, NULL, NULL, NULL, NULL, NULL);

-- d0000001 is referenced by a booth, a session and a product; d0000002 is referenced by nothing,
-- so it is the one the documents collection lists.
CREATE TABLE DOCUMENT (
  _id INTEGER PRIMARY KEY, uuid TEXT, title TEXT, file TEXT, file_full_url TEXT, description TEXT, filetype TEXT,
  my_plan INTEGER DEFAULT 0, displayfilter TEXT, recommended INTEGER DEFAULT 0, first_letter TEXT, row_top TEXT,
  row_bottom TEXT, external_id TEXT, timestamp TEXT, meg_table_image TEXT, meg_table_image_full_url TEXT);
INSERT INTO DOCUMENT VALUES (1, 'd0000001', 'Acme Catalogue 2036', 'acme_catalogue.pdf',
  'http://127.0.0.1:18080/documents/acme_catalogue.pdf', 'Product catalogue of Acme Office Furniture.', 'pdf',
  0, NULL, 0, 'A', 'Acme Catalogue 2036', 'PDF', 'ext-d1', '2036-10-01T08:00:00Z', NULL, NULL);
INSERT INTO DOCUMENT VALUES (2, 'd0000002', 'Exhibitor Guide', 'exhibitor_guide.pdf',
  'http://127.0.0.1:18080/documents/exhibitor_guide.pdf', 'Everything you need to know about the fair.', 'pdf',
  0, NULL, 1, 'E', 'Exhibitor Guide', 'PDF', 'ext-d2', '2036-10-01T08:00:00Z', NULL, NULL);

CREATE TABLE EVENT_NEWS (
  _id INTEGER PRIMARY KEY, uuid TEXT UNIQUE, title TEXT, description TEXT, link TEXT, pub_date TEXT,
  enclosure_url TEXT, read INTEGER DEFAULT 0, displaydate TEXT, image_url TEXT);
INSERT INTO EVENT_NEWS VALUES (1, 'nw000001', 'Welcome to Sample Expo 2036', 'The fair opens on 21 October in Cologne.',
  'http://127.0.0.1:18080/news/1', 'Mon, 20 Oct 2036 09:00:00 +0200', NULL, 0, '20.10.2036', NULL);
INSERT INTO EVENT_NEWS VALUES (2, 'nw000002', 'Keynote speakers announced', 'Dr. Jane Miller and John Smith open the fair.',
  'http://127.0.0.1:18080/news/2', 'Wed, 01 Oct 2036 08:00:00 +0200', NULL, 1, '01.10.2036', NULL);

CREATE TABLE LISTS (_id INTEGER PRIMARY KEY, uuid TEXT, title TEXT, entity_type TEXT, items TEXT);
INSERT INTO LISTS VALUES (1, 'li000001', 'Highlights', 'booth', 'b0000001 b0000003');
INSERT INTO LISTS VALUES (2, 'li000002', 'Must-see sessions', 'session', 's000000001 s000000003');

-- "more" section of the menu; the news_feed row only gives the RSS address (it is not listed).
CREATE TABLE MORE_TAB (
  _id INTEGER PRIMARY KEY, uuid TEXT, item_order INTEGER, event TEXT, title TEXT, icon TEXT, icon_url TEXT, type TEXT,
  description TEXT, phone TEXT, value TEXT, email TEXT, website TEXT);
INSERT INTO MORE_TAB VALUES (1, 'mt000001', 1, 'e0000001', 'About Sample Expo', 'info', NULL, 'detail',
  '<p>Sample Expo is a trade fair for modern office and facility.</p>', '+49 221 8210', NULL, 'info@expo.example',
  'http://www.expo.example');
INSERT INTO MORE_TAB VALUES (2, 'mt000002', 2, 'e0000001', 'news_feed', NULL, NULL, 'link',
  NULL, NULL, 'http://127.0.0.1:18080/news.rss', NULL, NULL);
INSERT INTO MORE_TAB VALUES (3, 'mt000003', 3, 'e0000001', 'Hotline', 'fax', NULL, 'phone',
  NULL, NULL, '+49 221 8211', NULL, NULL);
INSERT INTO MORE_TAB VALUES (4, 'mt000004', 4, 'e0000001', 'Expo website', 'info', NULL, 'link',
  NULL, NULL, 'http://www.expo.example/', NULL, NULL);

-- Column order is fixed (read by position 1..9).
CREATE TABLE MAP_ANNOTATION (
  _id INTEGER PRIMARY KEY, contentuuid TEXT, boothuuid TEXT, locationuuid TEXT, title TEXT, rawx TEXT, rawy TEXT,
  rawwidth TEXT, rawheight TEXT, map_uuid TEXT);
INSERT INTO MAP_ANNOTATION VALUES (1, 'a0000002', 'b0000001', 'l0000001', 'A10', '80', '60', '160', '120', 'l0000001');

CREATE TABLE SOCIAL_MEDIA (_id INTEGER PRIMARY KEY, uuid TEXT, title TEXT);

COMMIT;
