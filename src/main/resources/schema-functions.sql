-- Functions, triggers and views that the module's SQL names (loaded after schema.sql).

-- Functions the module's SQL calls
DELIMITER //
CREATE FUNCTION count_char(texto TEXT, caractere VARCHAR(10)) RETURNS INT DETERMINISTIC
	RETURN IF(texto IS NULL, 0, (CHAR_LENGTH(texto) - CHAR_LENGTH(REPLACE(texto, caractere, ''))) DIV CHAR_LENGTH(caractere))//
-- Sortable index of a dotted account code: each part padded to five digits ("1.2.10" -> "00001.00002.00010")
CREATE FUNCTION indice(codigo TEXT) RETURNS TEXT DETERMINISTIC
BEGIN
	DECLARE resultado TEXT DEFAULT '';
	DECLARE parte TEXT;
	DECLARE resto TEXT DEFAULT codigo;
	IF codigo IS NULL THEN RETURN NULL; END IF;
	WHILE resto <> '' DO
		SET parte = SUBSTRING_INDEX(resto, '.', 1);
		SET resultado = CONCAT(resultado, IF(resultado = '', '', '.'), LPAD(parte, 5, '0'));
		SET resto = IF(LOCATE('.', resto) > 0, SUBSTRING(resto, LOCATE('.', resto) + 1), '');
	END WHILE;
	RETURN resultado;
END//
CREATE TRIGGER tb_plano_conta_indice_ins BEFORE INSERT ON tb_plano_conta FOR EACH ROW SET NEW.indice = indice(NEW.codigo)//
CREATE TRIGGER tb_plano_conta_indice_upd BEFORE UPDATE ON tb_plano_conta FOR EACH ROW SET NEW.indice = indice(NEW.codigo)//
CREATE TRIGGER tb_centro_custo_indice_ins BEFORE INSERT ON tb_centro_custo FOR EACH ROW SET NEW.indice = indice(NEW.codigo)//
CREATE TRIGGER tb_centro_custo_indice_upd BEFORE UPDATE ON tb_centro_custo FOR EACH ROW SET NEW.indice = indice(NEW.codigo)//
DELIMITER ;

-- Months
CREATE VIEW v_mes AS
	SELECT 1 nr, 'JAN' sigla, YEAR(CURDATE()) ano UNION ALL SELECT 2, 'FEV', YEAR(CURDATE()) UNION ALL SELECT 3, 'MAR', YEAR(CURDATE())
	UNION ALL SELECT 4, 'ABR', YEAR(CURDATE()) UNION ALL SELECT 5, 'MAI', YEAR(CURDATE()) UNION ALL SELECT 6, 'JUN', YEAR(CURDATE())
	UNION ALL SELECT 7, 'JUL', YEAR(CURDATE()) UNION ALL SELECT 8, 'AGO', YEAR(CURDATE()) UNION ALL SELECT 9, 'SET', YEAR(CURDATE())
	UNION ALL SELECT 10, 'OUT', YEAR(CURDATE()) UNION ALL SELECT 11, 'NOV', YEAR(CURDATE()) UNION ALL SELECT 12, 'DEZ', YEAR(CURDATE());
