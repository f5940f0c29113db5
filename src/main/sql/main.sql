-- The app's main DB: the guide's places, categories, menus and search tables. The build makes
-- assets/en/main.sqlite from it, and the stand-in server serves the same file for the download.
CREATE TABLE markers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, icon_url, name NOT NULL,
  latitude FLOAT NOT NULL, longitude FLOAT NOT NULL, more_info_url, description, favorite BOOL, map_name TEXT,
  map_id INTEGER, recommended BOOL, user_point BOOL, server_id INTEGER, country, city, address, gallery,
  gallery_author TEXT, author TEXT, updated BOOL, tel_ext TEXT, website, email, opening_hours,
  descriptionUrl TEXT, descriptionAuthor INTEGER, ratingPlus INTEGER, ratingMinus INTEGER);
CREATE TABLE map_list (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, map_id INTEGER, map_name TEXT,
  map_icon TEXT, type_id INTEGER);
CREATE TABLE main_menu (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, icon_url, title, type, url,
  buttons_order INTEGER, button_id INTEGER, updated BOOL);
CREATE TABLE left_menu (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, item_name, item_type, item_url,
  button_id INTEGER, button_index INTEGER);
CREATE TABLE version (sqlite);
CREATE TABLE addr_search (name, msa_address, latitude, longitude, server_id);
CREATE TABLE airport (name, code);
CREATE TABLE orders (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, product_id INTEGER NOT NULL,
  icon_url NOT NULL, amount INTEGER, product_name, price, sent BOOL);

INSERT INTO map_list (map_id, map_name, type_id) VALUES (1, 'Sights', 4), (2, 'Food', 3), (3, 'Hotels', 19);

INSERT INTO markers (server_id, map_id, name, latitude, longitude, address, description, recommended, favorite,
  more_info_url, tel_ext, website, opening_hours) VALUES
 (101, 1, 'Town Museum', 47.5050, 8.5060, 'Market Square 1', 'The history of the valley.', 1, 0,
  'http://api.backend.example/places/101.json', '+41 00 000 01', 'http://museum.town.example', '10:00-18:00'),
 (102, 1, 'Old Castle', 47.5085, 8.5120, 'Castle Hill', 'A ruin above the town.', 0, 0,
  'http://api.backend.example/places/102.json', '', '', '09:00-20:00'),
 (103, 1, 'Stone Bridge', 47.5020, 8.5030, 'River Road', 'The oldest bridge of the river.', 0, 0,
  'http://api.backend.example/places/103.json', '', '', ''),
 (201, 2, 'Corner Cafe', 47.5045, 8.5075, 'Market Square 5', 'Coffee and cakes.', 0, 0,
  'http://api.backend.example/places/201.json', '+41 00 000 02', '', '07:00-19:00'),
 (202, 2, 'River Bistro', 47.5025, 8.5040, 'River Road 3', 'Fish from the river.', 0, 0,
  'http://api.backend.example/places/202.json', '', '', '11:00-23:00'),
 (301, 3, 'Linden Hotel', 47.5060, 8.5090, 'Linden Lane 2', 'Rooms by the park.', 0, 0,
  'http://api.backend.example/places/301.json', '+41 00 000 03', 'http://linden.town.example', '');

CREATE VIRTUAL TABLE markers_virtual USING fts4 (name NOT NULL, latitude FLOAT NOT NULL, longitude FLOAT NOT NULL,
  server_id INTEGER, tokenize=unicode61);
INSERT INTO markers_virtual (name, latitude, longitude, server_id) SELECT name, latitude, longitude, server_id FROM markers;

INSERT INTO addr_search (name, msa_address, latitude, longitude, server_id) SELECT '', address, latitude, longitude,
  server_id FROM markers;
CREATE VIRTUAL TABLE addr_search_virtual USING fts4 (name, msa_address, latitude, longitude, server_id,
  tokenize=unicode61);
INSERT INTO addr_search_virtual SELECT * FROM addr_search;

INSERT INTO main_menu (title, type, url, buttons_order, button_id) VALUES
 ('Map', 'main', '', 1, 1), ('Sights', 'map', '1', 2, 2), ('Food', 'map', '2', 3, 3), ('Flights', 'flights', '', 4, 4),
 ('Routes', 'route', '', 5, 5), ('Settings', 'settings', '', 6, 6);

INSERT INTO left_menu (item_name, item_type, item_url, button_id, button_index) VALUES
 ('Main map', 'main', '', 1, 1),
 ('Categories', 'categories_list', '', 2, 2),
 ('Routes', 'route', '', 3, 3),
 ('Shop', 'product', 'http://catalog.example/products/list.json', 4, 4),
 ('About the town', 'static', 'http://api.backend.example/pages/about.json', 5, 5),
 ('Town website', 'webview', 'http://town.example/', 6, 6),
 ('Other towns', 'easy_apps_relations', '', 7, 7),
 ('Related apps', 'apps_relations', 'http://apps.example/appsRelations/api/getList/module/35561/v/1/', 8, 8),
 ('Castle by night', 'picture', 'http://api.backend.example/img/castle.png', 9, 9),
 ('Contacts', 'contact', '', 10, 10),
 ('Settings', 'settings', '', 11, 11),
 ('Favourites', 'favorites', '', 12, 12);

INSERT INTO version (sqlite) VALUES ('2');
INSERT INTO airport (name, code) VALUES ('Brunnwald', 'BRW'), ('Lakeport', 'LKP'), ('Hillsby', 'HLS');
