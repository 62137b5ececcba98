-- Hand-written part of the schema (loaded after schema.sql): generated columns, sequences read by name, work tables,
-- functions, triggers, views and procedures that the module's SQL names.

-- Operation of a plan account as a sign: SOMA '+', SUBTRAI '-'
ALTER TABLE tb_plano_conta ADD COLUMN op CHAR(1) AS (CASE operacao WHEN 'SOMA' THEN '+' WHEN 'SUBTRAI' THEN '-' END) VIRTUAL;
-- Indexed day of a date or date-time column (the *_idx and *_index columns the searches filter on); a receipt
-- is paid on its receipt day
ALTER TABLE tb_transacao_recebimento ADD data_recebimento_idx DATE AS (DATE(data_recebimento)) PERSISTENT,
	ADD data_pagamento_idx DATE AS (DATE(data_recebimento)) PERSISTENT, ADD INDEX (data_recebimento_idx), ADD INDEX (data_pagamento_idx);
ALTER TABLE tb_cheque ADD data_recebimento_idx DATE AS (DATE(data_recebimento)) PERSISTENT,
	ADD data_prevista_deposito_idx DATE AS (DATE(data_prevista_deposito)) PERSISTENT, ADD data_baixa_idx DATE AS (DATE(data_baixa)) PERSISTENT,
	ADD INDEX (data_recebimento_idx), ADD INDEX (data_prevista_deposito_idx), ADD INDEX (data_baixa_idx);
ALTER TABLE tb_nota_fiscal ADD data_emissao_index DATE AS (DATE(data_emissao)) PERSISTENT,
	ADD data_autorizacao_index DATE AS (DATE(data_autorizacao)) PERSISTENT, ADD data_cancelamento_index DATE AS (DATE(data_cancelamento)) PERSISTENT,
	ADD INDEX (data_emissao_index), ADD INDEX (data_autorizacao_index), ADD INDEX (data_cancelamento_index);
ALTER TABLE tb_movimento_caixa ADD data_idx DATE AS (DATE(data_hora)) PERSISTENT, ADD INDEX (data_idx);
-- Flags the module reads as Validate.eq(flag, 0) and its inserts leave out: they start from 0 (a nota's e-mail not
-- sent, a Pix charge's fee not processed, a city's RPS rule off)
ALTER TABLE tb_nota_fiscal ALTER email_enviado SET DEFAULT 0;
ALTER TABLE tb_nota_fiscal_empresa ALTER config_cidade_irece SET DEFAULT 0;
ALTER TABLE tb_pagamento_pix_transacao ALTER taxa_processada SET DEFAULT 0;

-- Sequences that the code reads by name
CREATE SEQUENCE gen_sequencia_lote_contabil;
CREATE SEQUENCE nfe_sequencia_idintegracao;
CREATE SEQUENCE nfse_sequencia_lote;
CREATE SEQUENCE nfse_sequencia_rps;
CREATE SEQUENCE gen_responsavel_financeiro_matricula;

-- Work tables that the managers' SQL fills and reads (columns from their insert lists)
CREATE TABLE fin_calcula_transacao (
	id_transacao INT,
	valor_aplica_convenios DOUBLE,
	valor_itens_originais DOUBLE,
	valor_itens_dedutor DOUBLE,
	id_item_aplica_convenio INT
);
CREATE TABLE tb_movimentacao_item (
	id_movimentacao_item INT NOT NULL PRIMARY KEY,
	id_transacao INT,
	id_transacao_item INT,
	id_plano_conta INT,
	id_perfil INT,
	id_agencia_conta INT,
	id_tipo_recebimento INT,
	data_vencimento DATE,
	data_competencia DATE,
	data_recebimento DATETIME,
	data_liquidacao DATE,
	data_pagamento DATE,
	item VARCHAR(255),
	situacao VARCHAR(255),
	valor DOUBLE,
	id_usuario_criacao INT,
	id_usuario_alteracao INT,
	data_criacao DATETIME,
	data_alteracao DATETIME,
	valor_convenio DOUBLE,
	valor_encargos DOUBLE,
	valor_descontos DOUBLE,
	id_convenio INT,
	id_transacao_recebimento INT,
	is_encargo_desconto INT,
	is_encargo INT,
	is_desconto INT,
	is_item_dedutor INT,
	id_item_dedutor INT,
	id_item_convenio INT,
	deduzir_original INT,
	id_transacao_baixa INT,
	is_bruto INT,
	is_liquido INT,
	is_convenio INT,
	is_antecipado INT
);
CREATE TABLE fin_calcula_ajuste_convenio (
	id_transacao INT,
	id_movimentacao_item INT,
	saldo_convenio DOUBLE
);
CREATE TABLE fin_calcula_ajuste_dedutor (
	id_transacao INT,
	id_movimentacao_item INT,
	saldo_dedutor DOUBLE
);
CREATE TABLE fin_calcula_ajuste_pagto (
	id_transacao INT,
	id_transacao_recebimento INT,
	id_transacao_item INT,
	id_transacao_item_encargo INT,
	id_transacao_item_desconto INT,
	saldo_pago DOUBLE,
	saldo_pago_encargos DOUBLE,
	saldo_pago_descontos DOUBLE,
	saldo_encargos DOUBLE,
	saldo_descontos DOUBLE,
	id_movimentacao_centro_custo INT,
	id_movimento_contabil INT
);
CREATE TABLE fin_calcula_ajuste_baixa (
	id_transacao INT,
	id_transacao_baixa INT,
	id_transacao_item INT,
	saldo_baixa DOUBLE,
	id_movimentacao_centro_custo INT,
	saldo_encargos DOUBLE,
	saldo_descontos DOUBLE,
	id_movimento_contabil INT
);
CREATE TABLE fin_calcula_item (
	id_transacao INT,
	id_transacao_item INT,
	saldo DOUBLE
);
CREATE TABLE fin_calcula_ajuste_item (
	id_transacao INT,
	id_transacao_item INT,
	id_movimentacao_item INT,
	saldo_item DOUBLE,
	saldo_convenios DOUBLE
);
CREATE TABLE fin_calcula_auditoria_trans (
	id_transacao INT,
	soma_itens_bruto DOUBLE,
	soma_itens_liquido DOUBLE,
	valor_convenios DOUBLE
);
CREATE TABLE fin_calcula_auditoria_pagto (
	id_transacao INT,
	valor_pago DOUBLE,
	valor_encargos DOUBLE,
	valor_descontos DOUBLE
);
CREATE TABLE fin_calcula_auditoria_mov (
	id_transacao INT,
	valor_bruto_cc DOUBLE,
	valor_liquido_cc DOUBLE,
	valor_convenios_cc DOUBLE,
	valor_pago_cc DOUBLE,
	valor_encargos_cc DOUBLE,
	valor_descontos_cc DOUBLE
);
CREATE TABLE fin_calcula_ajuste_centro_custo (
	id_transacao INT,
	id_transacao_item INT,
	id_centro_custo INT,
	id_movimentacao_centro_custo INT,
	saldo DOUBLE
);
CREATE TABLE tb_boleto_sequencial_generator (
	id_metodo_recebimento INT NOT NULL PRIMARY KEY,
	sequencial INT
);
CREATE TABLE tb_consolidacao_item (
	id_consolidacao_financeira INT,
	id_transacao_item INT,
	id_usuario_criacao INT,
	id_usuario_alteracao INT,
	data_criacao DATETIME,
	data_alteracao DATETIME,
	hash_code VARCHAR(255)
);
CREATE TABLE tb_consolidacao_centro_custo (
	id_consolidacao_financeira INT,
	id_transacao_centro_custo INT,
	id_usuario_criacao INT,
	id_usuario_alteracao INT,
	data_criacao DATETIME,
	data_alteracao DATETIME,
	hash_code VARCHAR(255)
);
CREATE TABLE tb_generators (
	gen VARCHAR(255) NOT NULL PRIMARY KEY,
	valor INT
);
CREATE TABLE tb_gratuidades_transacao (
	id_transacao INT,
	data_vencimento DATE,
	valor_original DOUBLE,
	valor DOUBLE,
	situacao VARCHAR(255),
	status VARCHAR(255),
	origem VARCHAR(255),
	operacao VARCHAR(255),
	tipo_referencia VARCHAR(255),
	is_fies INT,
	id_org INT,
	organizacao VARCHAR(255),
	id_transacao_recebimento INT,
	valor_recebido DOUBLE,
	valor_descontos DOUBLE,
	valor_encargos DOUBLE,
	data_recebimento DATETIME,
	valor_conv_entidades_externas DOUBLE,
	valor_conv_ies_integral DOUBLE,
	valor_conv_ies_parcial DOUBLE,
	valor_conv_prouni_integral DOUBLE,
	valor_conv_prouni_parcial DOUBLE,
	valor_conv_outros DOUBLE,
	valor_convenios_total DOUBLE,
	valor_conv_fies DOUBLE,
	data_concessao_convenio DATE,
	valor_responsavel_financeiro DOUBLE,
	valor_transacao_residual DOUBLE,
	valor_transferencia_divida_prox_parcela DOUBLE,
	valor_credito DOUBLE,
	valor_encargos_alteracao_vencimento DOUBLE,
	valor_encargos_perda_convenio DOUBLE,
	data_baixado_acordo DATE,
	valor_baixado_acordo DOUBLE,
	data_novo_acordo DATE,
	valor_novo_acordo DOUBLE,
	data_cancelamento DATE,
	valor_cancelado DOUBLE,
	transacao_principal INT,
	saldo DOUBLE,
	id_perfil INT,
	nome VARCHAR(255),
	cpf VARCHAR(255),
	ra VARCHAR(255),
	id_matricula INT,
	id_aluno INT,
	id_turma INT,
	turma VARCHAR(255),
	id_curso_base INT,
	curso_base VARCHAR(255),
	soma_itens DOUBLE,
	soma_itens_nao_convenios DOUBLE,
	valor_incosistencia DOUBLE,
	tipo_inconsistencia VARCHAR(255),
	motivo_inconsistencia VARCHAR(255),
	tipo_receita VARCHAR(255)
);
CREATE TABLE tb_gratuidades_analitico (
	id_transacao INT,
	data_competencia DATE,
	valor DOUBLE,
	competencia VARCHAR(255),
	nr_mes INT,
	ano INT,
	id_perfil INT,
	nome VARCHAR(255),
	id_matricula INT,
	id_aluno INT,
	ra VARCHAR(255),
	status VARCHAR(255),
	situacao VARCHAR(255),
	tipo VARCHAR(255),
	data_atualizado DATETIME,
	id_org INT
);
CREATE TABLE tb_gratuidades_sintetico (
	ano INT,
	mes INT,
	valor DOUBLE,
	tipo VARCHAR(255),
	id_org INT
);
CREATE TABLE tb_gratuidades_resumo (
	ano INT,
	mes INT,
	valor_inadimplencia_mes_anterior DOUBLE,
	valor_inadimplencia_mes_anterior_atual DOUBLE,
	valor_bruto_mens DOUBLE,
	valor_bruto_outros DOUBLE,
	valor_bruto_total DOUBLE,
	valor_bruto_total_fies DOUBLE,
	valor_encargos_recebidos DOUBLE,
	valor_encargos_recebidos_vencimento DOUBLE,
	valor_encargos_meses_seguintes DOUBLE,
	valor_encargos_antecipado DOUBLE,
	valor_novas_parc_acordo DOUBLE,
	valor_parcelas_acordadas DOUBLE,
	valor_parcelas_acordadas_mes_vencimento DOUBLE,
	valor_parcelas_canceladas DOUBLE,
	valor_parcelas_canceladas_vencimento DOUBLE,
	valor_conv_entidades_externas DOUBLE,
	valor_conv_ies_integral DOUBLE,
	valor_conv_ies_parcial DOUBLE,
	valor_conv_prouni_integral DOUBLE,
	valor_conv_prouni_parcial DOUBLE,
	valor_conv_outros DOUBLE,
	valor_conv_fies DOUBLE,
	valor_conv_perdidos DOUBLE,
	valor_conv_apos_vencimento DOUBLE,
	valor_conv_total DOUBLE,
	valor_descontos_recebimento DOUBLE,
	valor_descontos_recebimento_vencimento DOUBLE,
	valor_descontos_meses_seguintes DOUBLE,
	valor_descontos_antecipado DOUBLE,
	valor_recebido DOUBLE,
	valor_recebido_antecipado DOUBLE,
	valor_recebido_meses_anteriores DOUBLE,
	valor_recebido_posterior DOUBLE,
	valor_recebido_inconsistencia DOUBLE,
	valor_recebido_meses_seguintes DOUBLE,
	valor_saldo_inadimplencia_mes DOUBLE,
	valor_saldo_inadimplencia_atual DOUBLE,
	valor_inadimplencia_mes DOUBLE,
	valor_inadimplencia_atual DOUBLE
);
CREATE TABLE tb_gratuidades_resumo_org (
	ano INT,
	mes INT,
	id_org INT,
	valor_inadimplencia_mes_anterior DOUBLE,
	valor_inadimplencia_mes_anterior_atual DOUBLE,
	valor_bruto_mens DOUBLE,
	valor_bruto_outros DOUBLE,
	valor_bruto_total DOUBLE,
	valor_bruto_total_fies DOUBLE,
	valor_encargos_recebidos DOUBLE,
	valor_encargos_recebidos_vencimento DOUBLE,
	valor_encargos_meses_seguintes DOUBLE,
	valor_encargos_antecipado DOUBLE,
	valor_encargos_mes DOUBLE,
	valor_encargos_atraso DOUBLE,
	valor_novas_parc_acordo DOUBLE,
	valor_parcelas_acordadas DOUBLE,
	valor_parcelas_acordadas_mes_vencimento DOUBLE,
	valor_parcelas_canceladas DOUBLE,
	valor_parcelas_canceladas_vencimento DOUBLE,
	valor_conv_entidades_externas DOUBLE,
	valor_conv_ies_integral DOUBLE,
	valor_conv_ies_parcial DOUBLE,
	valor_conv_prouni_integral DOUBLE,
	valor_conv_prouni_parcial DOUBLE,
	valor_conv_outros DOUBLE,
	valor_conv_fies DOUBLE,
	valor_conv_perdidos DOUBLE,
	valor_conv_apos_vencimento DOUBLE,
	valor_conv_total DOUBLE,
	valor_descontos_recebimento DOUBLE,
	valor_descontos_recebimento_vencimento DOUBLE,
	valor_descontos_meses_seguintes DOUBLE,
	valor_descontos_antecipado DOUBLE,
	valor_descontos_mes DOUBLE,
	valor_descontos_atraso DOUBLE,
	valor_recebido DOUBLE,
	valor_recebido_antecipado DOUBLE,
	valor_recebido_meses_anteriores DOUBLE,
	valor_recebido_posterior DOUBLE,
	valor_recebido_inconsistencia DOUBLE,
	valor_recebido_meses_seguintes DOUBLE,
	valor_saldo_inadimplencia_mes DOUBLE,
	valor_saldo_inadimplencia_atual DOUBLE,
	valor_inadimplencia_mes DOUBLE,
	valor_inadimplencia_atual DOUBLE
);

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
-- CNPJ and CPF as text with their punctuation ("12345678000195" -> "12.345.678/0001-95"); other lengths come back as given
CREATE FUNCTION mask_cnpj(cnpj TEXT) RETURNS TEXT DETERMINISTIC
BEGIN
	DECLARE d TEXT DEFAULT REGEXP_REPLACE(cnpj, '[^0-9]', '');
	IF cnpj IS NULL OR CHAR_LENGTH(d) <> 14 THEN RETURN cnpj; END IF;
	RETURN CONCAT(SUBSTR(d, 1, 2), '.', SUBSTR(d, 3, 3), '.', SUBSTR(d, 6, 3), '/', SUBSTR(d, 9, 4), '-', SUBSTR(d, 13, 2));
END//
CREATE FUNCTION mask_cpf(cpf TEXT) RETURNS TEXT DETERMINISTIC
BEGIN
	DECLARE d TEXT DEFAULT REGEXP_REPLACE(cpf, '[^0-9]', '');
	IF cpf IS NULL OR CHAR_LENGTH(d) <> 11 THEN RETURN cpf; END IF;
	RETURN CONCAT(SUBSTR(d, 1, 3), '.', SUBSTR(d, 4, 3), '.', SUBSTR(d, 7, 3), '-', SUBSTR(d, 10, 2));
END//
-- Working day: not a Saturday or Sunday (a Saturday counts when sabado_util = 1) and not a holiday of the org
-- (tb_data_feriado; rows with nao_financeiro = 1 do not stop the financial calendar)
CREATE FUNCTION dia_util(data DATE, sabado_util INT, org INT) RETURNS INT READS SQL DATA
	RETURN WEEKDAY(data) < IF(sabado_util = 1, 6, 5)
		AND NOT EXISTS (SELECT 1 FROM tb_data_feriado df WHERE df.data = data AND df.id_org = org AND COALESCE(df.nao_financeiro, 0) <> 1)//
-- The date itself when it is a working day, else the next (proximo_) or previous (anterior_) working day
CREATE FUNCTION proximo_dia_util_feriado(data DATE, org INT) RETURNS DATE READS SQL DATA
BEGIN
	IF data IS NULL THEN RETURN NULL; END IF;
	WHILE NOT dia_util(data, 0, org) DO SET data = data + INTERVAL 1 DAY; END WHILE;
	RETURN data;
END//
CREATE FUNCTION anterior_dia_util_feriado(data DATE, org INT) RETURNS DATE READS SQL DATA
BEGIN
	IF data IS NULL THEN RETURN NULL; END IF;
	WHILE NOT dia_util(data, 0, org) DO SET data = data - INTERVAL 1 DAY; END WHILE;
	RETURN data;
END//
-- Fifth working day of the month of data
CREATE FUNCTION quinto_dia_util(data DATE, sabado_util INT, org INT) RETURNS DATE READS SQL DATA
BEGIN
	DECLARE dia DATE;
	DECLARE n INT DEFAULT 0;
	IF data IS NULL THEN RETURN NULL; END IF;
	SET dia = data - INTERVAL (DAYOFMONTH(data) - 1) DAY;
	LOOP
		IF dia_util(dia, sabado_util, org) THEN SET n = n + 1; END IF;
		IF n = 5 THEN RETURN dia; END IF;
		SET dia = dia + INTERVAL 1 DAY;
	END LOOP;
END//
-- 'MAIOR_IDADE' from 18 years of age at data, else 'MENOR_IDADE' (NULL without a birth date)
CREATE FUNCTION is_maior_idade(nascimento DATE, data DATE) RETURNS VARCHAR(11) DETERMINISTIC
	RETURN IF(nascimento IS NULL, NULL, IF(nascimento + INTERVAL 18 YEAR <= data, 'MAIOR_IDADE', 'MENOR_IDADE'))//
-- Month name of month number mes: abbreviated ("JAN") when abreviado = 1, else in full ("JANEIRO")
CREATE FUNCTION get_descricao_mes(mes INT, abreviado INT) RETURNS VARCHAR(10) DETERMINISTIC
	RETURN IF(abreviado = 1,
		ELT(mes, 'JAN', 'FEV', 'MAR', 'ABR', 'MAI', 'JUN', 'JUL', 'AGO', 'SET', 'OUT', 'NOV', 'DEZ'),
		ELT(mes, 'JANEIRO', 'FEVEREIRO', 'MARÇO', 'ABRIL', 'MAIO', 'JUNHO', 'JULHO', 'AGOSTO', 'SETEMBRO', 'OUTUBRO', 'NOVEMBRO', 'DEZEMBRO'))//
-- Open balance of a transaction before date data: its value less what active receipts (net of charges and
-- discounts) and active write-offs settled before that date; with por_liquidacao = 1 a receipt counts from
-- its settlement date (data_liquidacao), else from its receipt date
CREATE FUNCTION f_calcula_saldo_transacao(transacao INT, data DATE, por_liquidacao INT) RETURNS DOUBLE READS SQL DATA
	RETURN (SELECT t.valor
			- COALESCE((SELECT SUM(COALESCE(tr.valor_recebido, 0) - COALESCE(tr.valor_encargos, 0) + COALESCE(tr.valor_descontos, 0))
				FROM tb_transacao_recebimento tr WHERE tr.id_transacao = t.id_transacao AND tr.status = 'ATIVO'
				AND IF(por_liquidacao = 1, COALESCE(tr.data_liquidacao, tr.data_recebimento), tr.data_recebimento) < data), 0)
			- COALESCE((SELECT SUM(COALESCE(b.valor_baixa, 0))
				FROM tb_transacao_baixa b WHERE b.id_transacao = t.id_transacao AND b.status = 'ATIVO' AND b.data_baixa < data), 0)
		FROM tb_transacao t WHERE t.id_transacao = transacao)//
CREATE TRIGGER tb_plano_conta_indice_ins BEFORE INSERT ON tb_plano_conta FOR EACH ROW SET NEW.indice = indice(NEW.codigo)//
CREATE TRIGGER tb_plano_conta_indice_upd BEFORE UPDATE ON tb_plano_conta FOR EACH ROW SET NEW.indice = indice(NEW.codigo)//
CREATE TRIGGER tb_centro_custo_indice_ins BEFORE INSERT ON tb_centro_custo FOR EACH ROW SET NEW.indice = indice(NEW.codigo)//
CREATE TRIGGER tb_centro_custo_indice_upd BEFORE UPDATE ON tb_centro_custo FOR EACH ROW SET NEW.indice = indice(NEW.codigo)//
-- Year and month of a transaction's due and competence dates, which the cash-flow queries filter on
CREATE TRIGGER tb_transacao_periodos_ins BEFORE INSERT ON tb_transacao FOR EACH ROW SET NEW.ano_vencimento = YEAR(NEW.data_vencimento),
	NEW.mes_vencimento = MONTH(NEW.data_vencimento), NEW.ano_competencia = YEAR(NEW.data_competencia), NEW.mes_competencia = MONTH(NEW.data_competencia)//
CREATE TRIGGER tb_transacao_periodos_upd BEFORE UPDATE ON tb_transacao FOR EACH ROW SET NEW.ano_vencimento = YEAR(NEW.data_vencimento),
	NEW.mes_vencimento = MONTH(NEW.data_vencimento), NEW.ano_competencia = YEAR(NEW.data_competencia), NEW.mes_competencia = MONTH(NEW.data_competencia)//
-- The boleto a transaction is charged by (t.id_boleto_ativo, which the searches join): the last one linked to it
CREATE TRIGGER tb_boleto_transacao_ativo_ins AFTER INSERT ON tb_boleto_transacao FOR EACH ROW
	UPDATE tb_transacao SET id_boleto_ativo = NEW.id_boleto WHERE id_transacao = NEW.id_transacao//
DELIMITER ;

-- Months
CREATE VIEW v_mes AS
	SELECT 1 nr, 'JAN' sigla, 'Janeiro' mes, YEAR(CURDATE()) ano UNION ALL SELECT 2, 'FEV', 'Fevereiro', YEAR(CURDATE()) UNION ALL SELECT 3, 'MAR', 'Março', YEAR(CURDATE())
	UNION ALL SELECT 4, 'ABR', 'Abril', YEAR(CURDATE()) UNION ALL SELECT 5, 'MAI', 'Maio', YEAR(CURDATE()) UNION ALL SELECT 6, 'JUN', 'Junho', YEAR(CURDATE())
	UNION ALL SELECT 7, 'JUL', 'Julho', YEAR(CURDATE()) UNION ALL SELECT 8, 'AGO', 'Agosto', YEAR(CURDATE()) UNION ALL SELECT 9, 'SET', 'Setembro', YEAR(CURDATE())
	UNION ALL SELECT 10, 'OUT', 'Outubro', YEAR(CURDATE()) UNION ALL SELECT 11, 'NOV', 'Novembro', YEAR(CURDATE()) UNION ALL SELECT 12, 'DEZ', 'Dezembro', YEAR(CURDATE());
CREATE VIEW tb_mes AS SELECT nr, sigla, mes, ano FROM v_mes;
-- Days of the week as DAYOFWEEK numbers them (1 = Sunday) and days of a month
CREATE VIEW v_dia_semana AS
	SELECT 1 nr, 'DOM' sigla UNION ALL SELECT 2, 'SEG' UNION ALL SELECT 3, 'TER' UNION ALL SELECT 4, 'QUA'
	UNION ALL SELECT 5, 'QUI' UNION ALL SELECT 6, 'SEX' UNION ALL SELECT 7, 'SAB';
CREATE VIEW v_dia_mes AS SELECT seq dia FROM seq_1_to_31;

-- Each account group with itself and every group below it through tb_grupo_calculo (id_grupo_filho)
CREATE VIEW v_grupo_contas AS
	WITH RECURSIVE arvore (id_grupo_contas, id_grupo_filho) AS (
		SELECT id_grupo_contas, id_grupo_contas FROM tb_grupo_contas
		UNION
		SELECT a.id_grupo_contas, calc.id_grupo_filho FROM arvore a INNER JOIN tb_grupo_calculo calc ON calc.id_grupo_pai = a.id_grupo_filho)
	SELECT a.id_grupo_filho, gc.* FROM arvore a INNER JOIN tb_grupo_contas gc ON gc.id_grupo_contas = a.id_grupo_contas;
-- Stored copy of v_grupo_contas, rebuilt by atualiza_view_grupo_contas() when the groups change
CREATE TABLE vm_grupo_contas AS SELECT * FROM v_grupo_contas LIMIT 0;

-- Accounting movements (tb_movimento_contabil) with their transaction, item plan account, receipt, write-off,
-- agreement and cost-centre share; valor_pago is the amount of a payment or write-off movement, saldo_pago that
-- amount net of charges and discounts; a payment or write-off before the competence month is an ADIANTAMENTO
CREATE VIEW v_movimento_contabil AS
	SELECT
		mc.id_movimento_contabil, mc.id_org, pc.id_cliente, t.id_transacao, t.operacao, t.status status_transacao, t.situacao situacao_transacao,
		t.data_vencimento, YEAR(t.data_vencimento) ano_vencimento, MONTH(t.data_vencimento) mes_vencimento,
		YEAR(t.data_vencimento) transacao_ano_vencimento, MONTH(t.data_vencimento) transacao_mes_vencimento,
		t.data_competencia, YEAR(t.data_competencia) ano_competencia, MONTH(t.data_competencia) mes_competencia,
		CONCAT(YEAR(t.data_competencia), '/', m.sigla) desc_mes,
		mc.data_movimento, COALESCE(mc.ano_movimento, YEAR(mc.data_movimento)) ano_movimento, COALESCE(mc.mes_movimento, MONTH(mc.data_movimento)) mes_movimento,
		mc.id_transacao_item, pc.id_plano_conta, pc.descricao plano_conta, pc.codigo codigo_plano_conta, pc.indice, pc.op, pc.op op_plano_conta,
		pc.operacao operacao_plano_conta, pc.tipo_conta, pc.id_plano_conta id_plano_conta_item, pc.descricao plano_conta_item,
		pc.id_grupo_contabil, gct.descricao grupo_contabil, COALESCE(t.nao_compoe_faturamento, 0) nao_compoe_faturamento,
		pc.id_grupo_contas, gc.operacao operacao_grupo, gc.ordem, gc.dre,
		mc.id_conta_debito, mc.id_conta_credito, mc.conta_debito, mc.conta_credito,
		mc.id_transacao_centro_custo, tcc.id_centro_custo,
		mc.id_transacao_recebimento, tr.id_agencia_conta, ac.nome conta,
		tr.data_pagamento_idx data_pagamento, YEAR(tr.data_pagamento_idx) ano_pagamento, MONTH(tr.data_pagamento_idx) mes_pagamento,
		IF(tr.id_transacao_recebimento IS NULL, NULL, IF(LAST_DAY(t.data_competencia) > LAST_DAY(tr.data_pagamento_idx), 'ADIANTAMENTO', 'FATURADO')) referencia_pagamento,
		mc.id_transacao_baixa, DATE(tb.data_baixa) data_baixa, YEAR(tb.data_baixa) ano_baixa, MONTH(tb.data_baixa) mes_baixa, tb.tipo_baixa,
		tb.id_plano_conta id_plano_conta_baixa, pcb.descricao plano_conta_baixa,
		IF(tb.id_transacao_baixa IS NULL, NULL, IF(LAST_DAY(t.data_competencia) > LAST_DAY(tb.data_baixa), 'ADIANTAMENTO', 'FATURADO')) referencia_baixa,
		mc.id_convenio, cv.descricao convenio, cv.id_plano_conta id_plano_conta_conv, pcc.descricao plano_conta_conv, mc.id_item_convenio, mc.id_item_dedutor,
		t.nota_fiscal, t.id_pagador id_perfil, p.nome,
		COALESCE(mc.is_bruto, 0) is_bruto, COALESCE(mc.is_pagto, 0) is_pagto, COALESCE(mc.is_baixa, 0) is_baixa, COALESCE(mc.is_convenio, 0) is_convenio,
		COALESCE(mc.is_encargo_desconto, 0) is_encargo_desconto, COALESCE(mc.is_encargo, 0) is_encargo, COALESCE(mc.is_desconto, 0) is_desconto,
		COALESCE(mc.is_item_dedutor, 0) is_item_dedutor, COALESCE(mc.is_adiantamento, 0) is_adiantamento,
		COALESCE(mc.is_liquidacao_adiantamento, 0) is_liquidacao_adiantamento, COALESCE(mc.is_financiamento, 0) is_financiamento,
		mc.valor_movimento, mc.valor_movimento valor,
		IF(mc.is_bruto = 1, mc.valor_movimento, 0) valor_bruto,
		IF(mc.is_pagto = 1 OR mc.is_baixa = 1, mc.valor_movimento, 0) valor_pago,
		COALESCE(mc.valor_encargos, 0) valor_encargos, COALESCE(mc.valor_descontos, 0) valor_descontos,
		IF(mc.is_pagto = 1 OR mc.is_baixa = 1, mc.valor_movimento - COALESCE(mc.valor_encargos, 0) + COALESCE(mc.valor_descontos, 0), 0) saldo_pago
	FROM tb_movimento_contabil mc
		INNER JOIN tb_transacao t ON t.id_transacao = mc.id_transacao
		LEFT JOIN v_mes m ON m.nr = MONTH(t.data_competencia)
		LEFT JOIN tb_transacao_item ti ON ti.id_transacao_item = mc.id_transacao_item
		LEFT JOIN tb_plano_conta pc ON pc.id_plano_conta = COALESCE(ti.id_plano_conta, t.id_plano_conta)
		LEFT JOIN tb_grupo_contabil gct ON gct.id_grupo_contabil = pc.id_grupo_contabil
		LEFT JOIN tb_grupo_contas gc ON gc.id_grupo_contas = pc.id_grupo_contas
		LEFT JOIN tb_transacao_centro_custo tcc ON tcc.id_transacao_centro_custo = mc.id_transacao_centro_custo
		LEFT JOIN tb_transacao_recebimento tr ON tr.id_transacao_recebimento = mc.id_transacao_recebimento
		LEFT JOIN tb_agencia_conta ac ON ac.id_agencia_conta = tr.id_agencia_conta
		LEFT JOIN tb_transacao_baixa tb ON tb.id_transacao_baixa = mc.id_transacao_baixa
		LEFT JOIN tb_plano_conta pcb ON pcb.id_plano_conta = tb.id_plano_conta
		LEFT JOIN tb_convenio cv ON cv.id_convenio = mc.id_convenio
		LEFT JOIN tb_plano_conta pcc ON pcc.id_plano_conta = cv.id_plano_conta
		LEFT JOIN tb_perfil p ON p.id_perfil = t.id_pagador;
-- The same movements, as the accounting export (with debit and credit accounts) and the DRE read them
CREATE VIEW v_movimento_contabil_3 AS SELECT * FROM v_movimento_contabil;
CREATE VIEW v_movimento_dre AS SELECT * FROM v_movimento_contabil;
-- Movements that no longer match their transaction: the transaction is no longer active, or its
-- competence moved away from the one the movement was generated for
CREATE VIEW v_inconsistencia_contabil AS
	SELECT v.* FROM v_movimento_contabil v INNER JOIN tb_movimento_contabil mc ON mc.id_movimento_contabil = v.id_movimento_contabil
	WHERE v.status_transacao <> 'ATIVO'
		OR mc.transacao_ano_competencia <> v.ano_competencia OR mc.transacao_mes_competencia <> v.mes_competencia;

-- Cash flow. Effective: active receipts and payments of active transactions, per day and org
CREATE VIEW v_fluxo_caixa_efetivo AS
	SELECT DATE(COALESCE(tr.data_liquidacao, tr.data_recebimento)) data, t.id_org, o.id_cliente,
		SUM(IF(t.operacao = '+', tr.valor_recebido, 0)) entradas, SUM(IF(t.operacao = '-', tr.valor_recebido, 0)) saidas
	FROM tb_transacao_recebimento tr
		INNER JOIN tb_transacao t ON t.id_transacao = tr.id_transacao
		INNER JOIN tb_org o ON o.id_org = t.id_org
	WHERE tr.status = 'ATIVO' AND t.status = 'ATIVO'
	GROUP BY DATE(COALESCE(tr.data_liquidacao, tr.data_recebimento)), t.id_org, o.id_cliente;
-- Expected: what is still open of active transactions, on their due dates
CREATE VIEW v_fluxo_caixa_previsto AS
	SELECT x.data_vencimento data, x.id_org, x.id_cliente, SUM(IF(x.operacao = '+', x.aberto, 0)) entradas, SUM(IF(x.operacao = '-', x.aberto, 0)) saidas
	FROM (SELECT t.data_vencimento, t.id_org, o.id_cliente, t.operacao,
			t.valor - COALESCE((SELECT SUM(tr.valor_recebido - COALESCE(tr.valor_encargos, 0) + COALESCE(tr.valor_descontos, 0))
				FROM tb_transacao_recebimento tr WHERE tr.id_transacao = t.id_transacao AND tr.status = 'ATIVO'), 0) aberto
		FROM tb_transacao t INNER JOIN tb_org o ON o.id_org = t.id_org
		WHERE t.status = 'ATIVO' AND t.situacao IN ('ABERTO', 'PARCIAL')) x
	WHERE x.aberto > 0
	GROUP BY x.data_vencimento, x.id_org, x.id_cliente;
-- Items of active transactions by plan account, on their due dates
CREATE VIEW v_fluxo_caixa_plano_conta AS
	SELECT t.data_vencimento data, t.id_org, o.id_cliente, pc.id_plano_conta, pc.descricao, pc.codigo, pc.operacao, pc.indice,
		IF(t.operacao = '+', ti.valor, 0) entradas, IF(t.operacao = '-', ti.valor, 0) saidas
	FROM tb_transacao_item ti
		INNER JOIN tb_transacao t ON t.id_transacao = ti.id_transacao
		INNER JOIN tb_org o ON o.id_org = t.id_org
		INNER JOIN tb_plano_conta pc ON pc.id_plano_conta = ti.id_plano_conta
	WHERE t.status = 'ATIVO';
-- Effective flow per day with the balance before and after the day
CREATE VIEW v_fluxo_caixa_plano_conta_data AS
	SELECT v.id_org, v.id_cliente, v.data, s.saldo_anterior, v.entradas, v.saidas, s.saldo_anterior + v.entradas - v.saidas saldo_atual, ds.sigla diaSemana
	FROM v_fluxo_caixa_efetivo v
		INNER JOIN v_dia_semana ds ON ds.nr = DAYOFWEEK(v.data)
		INNER JOIN (SELECT a.data, a.id_org, COALESCE((SELECT SUM(b.entradas - b.saidas) FROM v_fluxo_caixa_efetivo b WHERE b.id_org = a.id_org AND b.data < a.data), 0) saldo_anterior
			FROM v_fluxo_caixa_efetivo a) s ON s.data = v.data AND s.id_org = v.id_org;
-- Effective flow up to its last day, expected flow after it, with the balances of each
CREATE VIEW v_fluxo_caixa_projetado AS
	SELECT x.id_org, x.id_cliente, x.data, x.fluxo, x.entradas, x.saidas, x.saldo_anterior, x.saldo_anterior + x.entradas - x.saidas saldo
	FROM (SELECT e.id_org, e.id_cliente, e.data, 'EFETIVO' fluxo, e.entradas, e.saidas,
			COALESCE((SELECT SUM(b.entradas - b.saidas) FROM v_fluxo_caixa_efetivo b WHERE b.id_org = e.id_org AND b.data < e.data), 0) saldo_anterior
		FROM v_fluxo_caixa_efetivo e
		UNION ALL
		SELECT p.id_org, p.id_cliente, p.data, 'PREVISTO', p.entradas, p.saidas,
			COALESCE((SELECT SUM(b.entradas - b.saidas) FROM v_fluxo_caixa_previsto b WHERE b.id_org = p.id_org AND b.data < p.data), 0)
		FROM v_fluxo_caixa_previsto p
		WHERE p.data > COALESCE((SELECT MAX(e.data) FROM v_fluxo_caixa_efetivo e WHERE e.id_org = p.id_org), '0000-00-00')) x;
-- Balance of each bank account at each cash closing (tb_caixa, tb_caixa_conta)
CREATE VIEW v_fluxo_caixa_projetado_saldo AS
	SELECT c.id_org, c.data, c.data data_fechamento, cc.id_agencia_conta, ac.nome conta, cc.saldo, 'EFETIVO' fluxo
	FROM tb_caixa_conta cc
		INNER JOIN tb_caixa c ON c.id_caixa = cc.id_caixa
		INNER JOIN tb_agencia_conta ac ON ac.id_agencia_conta = cc.id_agencia_conta;
-- Receipts and expenses of each day: effective up to today, expected (due dates) after it
CREATE VIEW v_fluxo_caixa_mes AS
	SELECT x.id_org, x.data, YEAR(x.data) ano, MONTH(x.data) mes, DAYOFMONTH(x.data) dia,
		SUM(x.entradas) valor_receitas, SUM(x.saidas) valor_despesas, SUM(x.entradas - x.saidas) resultado_dia
	FROM (SELECT id_org, data, entradas, saidas FROM v_fluxo_caixa_efetivo WHERE data <= CURRENT_DATE
		UNION ALL SELECT id_org, data, entradas, saidas FROM v_fluxo_caixa_previsto WHERE data > CURRENT_DATE) x
	GROUP BY x.id_org, x.data;
-- Movements of each bank account per day: receipts (entradas), payments (saidas), confirmed transfers in (depositos) and out (saques),
-- with the account's balance at its latest cash closing
CREATE VIEW v_fluxo_caixa_conta_saldo AS
	SELECT x.data, x.id_org, x.id_agencia_conta, ac.nome,
		SUM(x.entradas) entradas, SUM(x.saidas) saidas, SUM(x.depositos) depositos, SUM(x.saques) saques,
		COALESCE((SELECT cc.saldo FROM tb_caixa_conta cc INNER JOIN tb_caixa c ON c.id_caixa = cc.id_caixa
			WHERE cc.id_agencia_conta = x.id_agencia_conta ORDER BY c.data DESC LIMIT 1), 0) saldo_ultimo_fechamento
	FROM (SELECT DATE(COALESCE(tr.data_liquidacao, tr.data_recebimento)) data, t.id_org, tr.id_agencia_conta,
				IF(t.operacao = '+', tr.valor_recebido, 0) entradas, IF(t.operacao = '-', tr.valor_recebido, 0) saidas, 0 depositos, 0 saques
			FROM tb_transacao_recebimento tr INNER JOIN tb_transacao t ON t.id_transacao = tr.id_transacao
			WHERE tr.status = 'ATIVO' AND t.status = 'ATIVO' AND tr.id_agencia_conta IS NOT NULL
		UNION ALL
		SELECT DATE(tf.data), tf.id_org, tf.id_conta_destino, 0, 0, tf.valor, 0 FROM tb_transferencia tf WHERE tf.status = 'CONFIRMADA'
		UNION ALL
		SELECT DATE(tf.data), tf.id_org, tf.id_conta_origem, 0, 0, 0, tf.valor FROM tb_transferencia tf WHERE tf.status = 'CONFIRMADA') x
		INNER JOIN tb_agencia_conta ac ON ac.id_agencia_conta = x.id_agencia_conta
	GROUP BY x.data, x.id_org, x.id_agencia_conta;

-- Financial projection per period (tb_periodo_projecao): expected and effective receipts (SOMA accounts) and
-- expenses (SUBTRAI accounts), and the target ('Meta') balance of the projection
CREATE VIEW v_grafico_projecao_financeira AS
	SELECT pp.id_projecao, pp.data, 'Previsto' categoria, pr.saldo_inicial,
		SUM(IF(pc.operacao = 'SOMA', pcp.previsto, 0)) saldoEntradas, SUM(IF(pc.operacao = 'SUBTRAI', pcp.previsto, 0)) saldoSaidas
	FROM tb_periodo_projecao pp INNER JOIN tb_projecao pr ON pr.id_projecao = pp.id_projecao
		LEFT JOIN tb_plano_conta_projecao pcp ON pcp.id_periodo_projecao = pp.id_periodo_projecao
		LEFT JOIN tb_plano_conta pc ON pc.id_plano_conta = pcp.id_plano_conta
	GROUP BY pp.id_periodo_projecao
	UNION ALL
	SELECT pp.id_projecao, pp.data, 'Efetivo', pr.saldo_inicial,
		SUM(IF(pc.operacao = 'SOMA', pcp.efetivo, 0)), SUM(IF(pc.operacao = 'SUBTRAI', pcp.efetivo, 0))
	FROM tb_periodo_projecao pp INNER JOIN tb_projecao pr ON pr.id_projecao = pp.id_projecao
		LEFT JOIN tb_plano_conta_projecao pcp ON pcp.id_periodo_projecao = pp.id_periodo_projecao
		LEFT JOIN tb_plano_conta pc ON pc.id_plano_conta = pcp.id_plano_conta
	GROUP BY pp.id_periodo_projecao
	UNION ALL
	SELECT pp.id_projecao, pp.data, 'Meta', pr.saldo_inicial, COALESCE(pr.saldo_inicial, 0) + COALESCE(pr.meta_lucro, 0), 0
	FROM tb_periodo_projecao pp INNER JOIN tb_projecao pr ON pr.id_projecao = pp.id_projecao;
-- Expected and effective balance of the projection at each period
CREATE VIEW v_grafico_projecao_comparativo AS
	SELECT p.id_projecao, p.data, p.categoria,
		COALESCE(p.saldo_inicial, 0) + (SELECT SUM(p2.saldoEntradas - p2.saldoSaidas) FROM v_grafico_projecao_financeira p2
			WHERE p2.id_projecao = p.id_projecao AND p2.categoria = p.categoria AND p2.data <= p.data) saldo
	FROM v_grafico_projecao_financeira p WHERE p.categoria <> 'Meta';

-- Procedures
DELIMITER //
-- Rebuilds vm_grupo_contas from v_grupo_contas
CREATE PROCEDURE atualiza_view_grupo_contas()
BEGIN
	DELETE FROM vm_grupo_contas;
	INSERT INTO vm_grupo_contas SELECT * FROM v_grupo_contas;
END//
-- Totals the free-of-charge analysis (tb_gratuidades_analitico) per year, month, kind and org into tb_gratuidades_sintetico
CREATE PROCEDURE gratuidades()
BEGIN
	DELETE FROM tb_gratuidades_sintetico;
	INSERT INTO tb_gratuidades_sintetico (ano, mes, valor, tipo, id_org)
		SELECT g.ano, g.nr_mes, ROUND(SUM(g.valor), 2), g.tipo, g.id_org FROM tb_gratuidades_analitico g GROUP BY g.ano, g.nr_mes, g.tipo, g.id_org;
END//
DELIMITER ;

-- History of receipts: each deleted tb_transacao_recebimento row, with who last changed it and when it was deleted
CREATE TABLE hist_tb_transacao_recebimento AS SELECT * FROM tb_transacao_recebimento LIMIT 0;
ALTER TABLE hist_tb_transacao_recebimento ADD id_usuario_historico INT, ADD acao_historico VARCHAR(10), ADD data_historico DATETIME;
CREATE TRIGGER tb_transacao_recebimento_hist_del BEFORE DELETE ON tb_transacao_recebimento FOR EACH ROW
	INSERT INTO hist_tb_transacao_recebimento
		SELECT r.*, OLD.id_usuario_alteracao, 'DELETE', NOW() FROM tb_transacao_recebimento r WHERE r.id_transacao_recebimento = OLD.id_transacao_recebimento;
