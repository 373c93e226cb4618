-- Ticked sessions (issue 21): the sessions lists' ticked-row action 12090202 (context 5) runs the
-- local filter 61000101 (mode 5) with the ticked ids as @Pm1.. (up to nine), which marks exactly
-- those sessions Picked, and opens Ticked sessions (61000001, filter 61000102). Featured (12090003,
-- the online-only filter the action used to open) gets a home item of its own.
ALTER TABLE Sessions ADD COLUMN Picked INTEGER DEFAULT 0;
INSERT INTO OfflineFilter (FilterId, LocalSQL, AttLocalSQL, SectionSQL, SectionWhereSQL, GroupJson) VALUES
 (61000101, 'UPDATE Sessions SET Picked = Id IN (@Pm1, @Pm2, @Pm3, @Pm4, @Pm5, @Pm6, @Pm7, @Pm8, @Pm9)', NULL, NULL, NULL, '{"OT":10070,"F":[]}'),
 (61000102, 'SELECT Id, Title, Track, Room, Featured FROM Sessions WHERE Picked = 1 ORDER BY Title', NULL, NULL, NULL, '{"OT":10070,"F":[{"I":1007001,"T":10,"OT":10070,"N":"Id"},{"I":1007002,"T":1,"N":"Title"},{"I":1007003,"T":1,"N":"Track"},{"I":1007004,"T":1,"N":"Room"},{"I":1007005,"T":1,"N":"Featured"}]}');
INSERT INTO layoutstore (id, data, access) SELECT '61000001', json_set(data, '$.L.I', 61000001, '$.L.N', 'Ticked sessions', '$.L.SC[0].CI', 61000011, '$.C[0].C.I', 61000011, '$.C[0].C.D', 61000102,
  '$.C[0].C.N', 'Ticked sessions'), 0 FROM layoutstore WHERE id = '12090003';
INSERT INTO versionstore (id, data, access) VALUES ('17_61000001', '1', 0);
UPDATE layoutstore SET data = json_set(data, '$.C[0].C.CAL[1].N', 'Show ticked', '$.C[0].A[1].N', 'Show ticked', '$.C[0].A[1].MO', 5, '$.C[0].A[1].P', '61000101',
  '$.L.PS[3].L', 61000001) WHERE id = '12090001';
UPDATE layoutstore SET data = json_set(data, '$.C[1].C.CAL[1].N', 'Show ticked', '$.C[1].A[1].N', 'Show ticked', '$.C[1].A[1].MO', 5, '$.C[1].A[1].P', '61000101',
  '$.L.PS[#]', json('{"P":1,"E":22,"S":0,"L":61000001}')) WHERE id = '12090006';
UPDATE layoutstore SET data = json_insert(data, '$.C[0].M.M.MC[#]', json('{"O":15,"IT":15}'), '$.C[0].M.IT[#]', json('{"I":15,"T":17,"D":"12090003","N":"Featured"}')) WHERE id = '12002367';
