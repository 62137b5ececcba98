-- Seed: one cliente, one organização, one grupo (ADMIN, holds every permission) and one usuário,
-- login "admin", password "admin" (tb_usuario.senha holds the SHA-256 hex of the password).
INSERT INTO tb_cliente (id_cliente, descricao) VALUES (1, 'Cliente Padrão');
INSERT INTO tb_org (id_org, descricao, id_cliente, nome_fantasia, nome_reduzido) VALUES (1, 'Organização Padrão', 1, 'Organização Padrão', 'ORG');
INSERT INTO tb_grupo_usuario (id_grupo_usuario, descricao, tipo) VALUES (1, 'Administradores', 'ADMIN');
INSERT INTO tb_usuario (id_usuario, nome, login, senha, status, id_grupo_usuario, id_org)
	VALUES (1, 'Administrador', 'admin', SHA2('admin', 256), 'ATIVO', 1, 1);
DO SETVAL(gen_tb_cliente, 1), SETVAL(gen_tb_org, 1), SETVAL(gen_tb_grupo_usuario, 1), SETVAL(gen_tb_usuario, 1);
