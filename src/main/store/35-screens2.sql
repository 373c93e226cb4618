-- Free-text search: a search form over the sessions list. The form's text field is
-- property 2101, the search key a list takes from its context: the form's Search action (mode 1,
-- validated, the field mandatory, so an empty search is refused) raises event 30, whose
-- subscription hands the field's value (CP 2101) to the list (FreeSearch: a LIKE pattern for its
-- filter 12090101). Shown, the list loads all sessions; a row opens the session.
INSERT INTO layoutstore (id, data, access) VALUES
 ('35000001', '{"L":{"I":35000001,"N":"Search sessions","LT":0,"SL":0,"F":0,"IP":0,"MA":"1","SC":[{"O":0,"V":1,"CT":2,"CI":35000011},{"O":1,"V":1,"CT":1,"CI":35000012}],"PS":[{"P":-1,"E":8,"S":1},{"P":0,"E":30,"S":1,"CP":2101},{"P":1,"E":20,"S":0,"L":12090004}]},"C":[{"C":{"I":35000011,"CT":2,"D":0,"LF":0,"N":"Search sessions","PA":0,"S":0,"T":0,"CA":[{"A":35000021,"N":"Search","P":1,"VA":1}]},"A":[{"I":35000021,"N":"Search","T":0,"PD":false,"MO":1,"SU":"","S":"","M":"","P":"","E":30,"C":0,"O":0,"DA":0}],"M":{"OT":0,"F":[{"I":2101,"T":1,"N":"Search","E":true,"MD":true}]}},{"C":{"I":35000012,"CT":1,"D":12090101,"LF":0,"N":"Sessions","PA":0,"S":0,"T":10070,"CD":[{"N":"PageSize","V":"20"},{"N":"UseCtxInFilter","V":"true"},{"N":"FreeSearch","V":"true"},{"N":"norowmsg","V":"No sessions found"}]},"A":[],"M":{"OT":10070,"F":[{"I":1007001,"T":10,"OT":10070,"N":"Id"},{"I":1007002,"T":1,"N":"Title"},{"I":1007003,"T":1,"N":"Track"},{"I":1007004,"T":1,"N":"Room"},{"I":1007005,"T":1,"N":"Featured"}]},"ST":{"ND":{"TP":1,"OR":"V","ND":[{"TP":2,"VL":"1007002"},{"TP":2,"VL":"1007003"}]}}}]}', 0);
INSERT INTO versionstore (id, data, access) VALUES ('17_35000001', '1', 0);

UPDATE layoutstore SET data = json_insert(data, '$.C[0].M.M.MC[#]', json('{"O":110,"IT":110}'), '$.C[0].M.IT[#]', json('{"I":110,"T":17,"D":"35000001","N":"Search sessions"}')) WHERE id = '12002367';
