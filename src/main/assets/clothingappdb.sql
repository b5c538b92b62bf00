-- Schema of clothingappdb.sqlite, the prebuilt database that Database.createDatabase copies.
-- Rebuild with: sqlite3 clothingappdb.sqlite < clothingappdb.sql
CREATE TABLE users (user_id TEXT, fname TEXT, lname TEXT, username TEXT, email TEXT, status_user TEXT,
	img_link TEXT, flag TEXT, mood TEXT, payment_info TEXT);
CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, user_from TEXT, msg TEXT, user_to TEXT,
	date_time TEXT, is_sent TEXT, is_read TEXT, is_image TEXT, is_url TEXT, server_msg_id TEXT,
	is_deleted INTEGER DEFAULT 0);
CREATE TABLE conversations (id INTEGER PRIMARY KEY AUTOINCREMENT, msgId TEXT, from_id TEXT, from_fname TEXT,
	from_lname TEXT, from_img_link TEXT, msg TEXT, to_id TEXT, to_fname TEXT, to_lname TEXT, to_img_link TEXT,
	date_time TEXT);
CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, to_user_id TEXT, from_user_id TEXT, title TEXT,
	details TEXT, to_fname TEXT, to_lname TEXT, from_fname TEXT, from_lname TEXT, from_date_time TEXT,
	to_date_time TEXT, statusUser TEXT);
CREATE TABLE event_users (user_to TEXT, user_from TEXT, event_id TEXT);
CREATE TABLE first_login_check (user_id TEXT);
