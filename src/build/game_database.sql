-- The level database shipped as src/main/assets/databases/game_database.db.
-- Rebuild: rm -f src/main/assets/databases/game_database.db &&
--          sqlite3 src/main/assets/databases/game_database.db < src/build/game_database.sql
-- user_version must equal DBHelper.DATABASE_VERSION, or SQLiteAssetHelper looks for upgrade scripts.
PRAGMA user_version = 2;

-- name_of_type is a string resource, name_of_image a drawable; _id is the type button's id.
CREATE TABLE types_of_levels (_id INTEGER PRIMARY KEY, name_of_type TEXT, name_of_image TEXT);
INSERT INTO types_of_levels VALUES
 (1, 'type_numbers', 'type_numbers'),
 (2, 'type_posters', 'type_posters'),
 (3, 'type_cartoons', 'type_cartoons');

-- The field is read as int[hight][width][x][y]: hight holds the columns, width the rows.
-- field: the target in reading order, 0 is the empty cell.
CREATE TABLE types_of_fields (_id INTEGER PRIMARY KEY, field TEXT, width INTEGER, hight INTEGER);
INSERT INTO types_of_fields VALUES
 (1, '1,2,3,4,5,6,7,8,0', 3, 3),
 (2, '1,2,3,4,5,6,7,8,9,10,11,0', 3, 4),
 (3, '1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,0', 4, 4),
 (4, '1,2,3,8,0,4,7,6,5', 3, 3),
 (5, '1,2,3,4,5,6,7,8,9,10,11,0', 4, 3);

-- name_of_file: 'f' for numbered chips, else the drawable cut into chips.
-- win_sound: 'null' for a random phrase, else a raw resource. information: '|' breaks a line.
-- num_stars: 0..3 stars, 4 closed, 5 new. record_time (seconds) and record_steps: -1 for none.
CREATE TABLE levels (_id INTEGER PRIMARY KEY, id_of_type INTEGER, num_of_level INTEGER,
 id_of_field INTEGER, name_of_file TEXT, win_sound TEXT, information TEXT,
 num_stars INTEGER, record_time INTEGER, record_steps INTEGER);
INSERT INTO levels VALUES
 (1, 1, 1, 1, 'f', 'null', 'Numbers 3x3.|Put the chips in order.', 5, -1, -1),
 (2, 1, 2, 1, 'f', 'null', 'Numbers 3x3 again.|Try fewer steps.', 4, -1, -1),
 (3, 1, 3, 4, 'f', 'null', 'A spiral.|Look at the answer first.', 4, -1, -1),
 (4, 1, 4, 2, 'f', 'null', 'Four columns,|three rows.', 4, -1, -1),
 (5, 1, 5, 5, 'f', 'null', 'Three columns,|four rows.', 4, -1, -1),
 (6, 1, 6, 3, 'f', 'null', 'The classic 4x4.', 4, -1, -1),
 (7, 1, 7, 2, 'f', 'null', 'Four columns again.', 4, -1, -1),
 (8, 1, 8, 3, 'f', 'null', 'The classic 4x4 again.', 4, -1, -1),
 (9, 1, 9, 4, 'f', 'null', 'The spiral again.', 4, -1, -1),
 (10, 1, 10, 3, 'f', 'null', 'The last 4x4.|Well done!', 4, -1, -1),
 (11, 2, 1, 1, 'poster_1', 'null', 'A red sun.', 5, -1, -1),
 (12, 2, 2, 2, 'poster_2', 'null', 'A black mountain.', 4, -1, -1),
 (13, 2, 3, 3, 'poster_1', 'null', 'The red sun in 4x4.', 4, -1, -1),
 (14, 3, 1, 1, 'cartoon_1', 'frazi_0', 'A blue box.', 5, -1, -1),
 (15, 3, 2, 5, 'cartoon_2', 'null', 'A green ball.', 4, -1, -1);
