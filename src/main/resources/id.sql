-- IdManager's id blocks: one row per idType, id is the next free id
CREATE TABLE ID (
	idType INT NOT NULL PRIMARY KEY,
	id BIGINT NOT NULL
);
