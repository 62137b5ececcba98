/*
 * Builds the list of financial-module permissions inside the inherited repository map, and fills
 * it only once, on first use. Each entry is registered through the inherited addItem with four
 * arguments: a dotted key, a display label, the value 1 and a group name. getRepository is the
 * entry point. When repository exists and is empty, it calls getRepositoryFinanceiro, which runs
 * nineteen private group builders in a fixed order, and then it adds nine items of its own under
 * the group "Gestão". Both public methods read the same repository field and return that same
 * reference, so a map that already holds entries comes back as it is.
 */
package financeiro.gui.security;

import base.gui.security.SecurityRepositoryBase;
import base.persistencia.tables.permissoes.ItemPermissao;

import java.util.Map;

/**
 * Supplies the financial entries for SecurityRepositoryBase and declares no fields of its own.
 * Each builder below works only by calling the inherited addItem with literal arguments, so the
 * repository field and addItem are the only shared state. Every addItem call in this class passes
 * 1 as its third argument.
 */
public class SecurityRepositoryFinanceiro extends SecurityRepositoryBase {

    /**
     * Returns the inherited repository, filling it first when it exists but is empty. If
     * repository is null, the guard fails and null is returned with nothing built. If it is an
     * empty map, getRepositoryFinanceiro runs the nineteen financial groups and then the nine
     * items below are added. If the map holds any entry, it is returned unchanged, so entries
     * placed there beforehand are kept as they are.
     */
    @Override
    public Map<String, ItemPermissao> getRepository() {
        // size() is never negative, so the <= 0 test is true only for size 0. The check is made
        // once, before anything is added. The addItem calls in this branch therefore run whatever
        // getRepositoryFinanceiro leaves in the map.
        if (repository != null && repository.size() <= 0) {
            // getRepositoryFinanceiro repeats the same emptiness test, so it has to be called
            // before any addItem in this branch. If an entry went in first, its guard would fail
            // and all nineteen financial groups would be skipped. It returns the repository field
            // itself, so putAll receives the same map it is called on.
            repository.putAll(getRepositoryFinanceiro());
            // This group name holds the nine projection and demonstrativo items below. It is not
            // the "Financeiro - Gestão Geral" name used by addPermissoesGrupoGestaoGeral, which
            // registers the related key cadastro.projecao. The projection permissions are
            // therefore split across two group names.
            String grupo = "Gestão";
            // These nine items are added only on the getRepository path. A caller that calls
            // getRepositoryFinanceiro directly on an empty map gets the financial groups without
            // any of these keys.
            addItem("controle.projecao.financeira", "Projeção Financeira - Controle", 1, grupo);
            addItem("grafico.projecao.financeira", "Projeção Financeira - Gráfico", 1, grupo);
            addItem("consulta.periodo.projecao", "Projeção Financeira - Consulta", 1, grupo);
            // The comparativo key and the totais key on the next line are separate strings from
            // controle.projecao.financeira. Each is registered on its own, with no link to the
            // others in this class.
            addItem("grafico.projecao.comparativo", "Projeção Financeira - Grafico Comparativo Mensal", 1, grupo);
            addItem("controle.projecao.financeira.totais", "Projeção Financeira - Controle - Resumo de Totais Mensais", 1, grupo);
            // The three demonstrativo.* keys cover importing effective balances, replicating a
            // projection and removing one. They share the "Gestão" group with the projection keys
            // above.
            addItem("demonstrativo.importar.saldos.efetivos", "Demonstrativo - Importar Saldos Efetivos", 1, grupo);
            addItem("demonstrativo.replicar.projecao", "Demonstrativo - Replicar Projeção", 1, grupo);
            addItem("demonstrativo.remover.projecao", "Demonstrativo - Remover Projeção", 1, grupo);
            addItem("configuracao.indicadores.financeiros", "Configuração de Indicadores Financeiros", 1, grupo);
        } else {
            return repository;
        }
        // Both branches end by returning the same field, so the caller receives the repository
        // reference itself.
        return repository;
    }

    /**
     * Runs every financial group builder in a fixed order when repository exists and is empty, and
     * returns the repository field in every case. The order matters wherever the same key is
     * passed by more than one builder, because the later call comes last for that key. For
     * example, pesquisa.saldos.caixa goes in from the first builder and again from the third. The
     * label and group the key ends with depend on how addItem treats a key it has already
     * received. This method is public, so calling it alone leaves out the nine "Gestão" items that
     * getRepository adds.
     */
    public Map<String, ItemPermissao> getRepositoryFinanceiro() {
        // Same guard as getRepository: a null field returns null, and a non-empty map is returned
        // with nothing added. Because getRepository calls this before adding its own items, the
        // guard still sees the empty map on that path.
        if (repository != null && repository.size() <= 0) {
            // First builder, contas a receber. Three of its keys, cadastro.gerar.parcelas,
            // pesquisa.saldos.caixa and centro.custo.consulta, are passed again by builders called
            // later in this list. Moving this call changes which call comes last for those keys.
            addPermissoesGrupoFinanceiroContasReceber();
            // Second builder, contas a pagar. Its cadastro.compra and consulta.compra keys are
            // passed again, with other labels and another group, by
            // addPermissoesGrupoComprasEstoque, tenth in this list.
            addRepositoryFinanceiroContasAPagar();
            // Third builder. It passes pesquisa.saldos.caixa and centro.custo.consulta after the
            // first builder already did. Its demonstrativo.resultados key is passed again by
            // addPermissoesGrupoConsolidacaoFinanceira, two calls later.
            addPermissoesGrupoGestaoGeral();
            // Collection permissions: financial agreements, collection contacts and the binding of
            // debtors to collection companies. None of its keys are repeated elsewhere in this
            // class.
            addPermissoesGrupoGestaoCobranca();
            // Fifth builder. It passes demonstrativo.resultados with the label "DRE -
            // Demonstrativo de Resultados" and its own group, after the third builder passed the
            // same key with a different label.
            addPermissoesGrupoConsolidacaoFinanceira();
            // Administrative payment setup: receipt methods, borderô, card conciliation,
            // recurrence, boleto credit split and gateway account management. Some
            // boleto.gateway.* keys here belong to a different group from the boleto.gateway.*
            // keys added by addPermissoesGrupoBoletoGateway.
            addPermissoesGrupoFinanceiroSuperPermissoes();
            // Report permissions, including the cost-centre movement control screen and its
            // buttons.
            addPermissoesGrupoFinanceiroRelatorios();
            // Eighth builder. It passes cadastro.gerar.parcelas with the label "Geração de
            // Parcelas -  Botão", after the first builder registered the same key as the screen.
            addPermissoesGrupoBarraBotoes();
            // Invoice module. The NFS-e, NF-e and NF key families and the tax-withholding keys all
            // go into one group.
            addPermissoesGrupoModNotaFiscal();
            // Tenth builder. It runs after contas a pagar, so its cadastro.compra and
            // consulta.compra calls come last for those two keys.
            addPermissoesGrupoComprasEstoque();
            addPermissoesGrupoModPrioriRumo();
            // Adds one permission under "Super Administrador", for editing a transaction item's
            // value when adjusting an inconsistency.
            addPermissoesGrupoSuperAdministrador();
            // Adds three remittance permissions in their own module group.
            addPermissoesGrupoModSerasa();
            // Payment-gateway permissions, grouped under "Mód. - Boleto Gateway".
            addPermissoesGrupoBoletoGateway();
            // Adds an invoice-integration group with two keys, one for configuration and one for
            // service authentication.
            addPermissoesNotaFiscalDescomplicaOracle();
            // The last four builders each add their own "Integração - ..." group, in the order
            // listed.
            addPermissoesGrupoIntegracaoCordilheira();
            addPermissoesGrupoIntegracaoContabil();
            addPermissoesGrupoIntegracaoProsoft();
            // Last builder. Anything it adds under a key used earlier would be the final call for
            // that key.
            addPermissoesGrupoDynamics();
        } else {
            // Reached when repository is null or not empty. Returns the field without calling any
            // builder.
            return repository;
        }
        return repository;
    }

    /**
     * Registers two integration permissions: a configuration key and a service-access key that the
     * label describes as authentication. Both use the group "Integração - Nota Fiscal -
     * Descomplica Oracle".
     */
    private void addPermissoesNotaFiscalDescomplicaOracle() {
        String grupo = "Integração - Nota Fiscal - Descomplica Oracle";
        addItem("integracao.descomplica.oracle.configuracao", "Descomplica Oracle - Configuração", 1, "Integração - Nota Fiscal - Descomplica Oracle");
        addItem("integracao.descomplica.oracle.acesso", "Descomplica Oracle - Acesso ao Serviço (Autenticação)", 1, "Integração - Nota Fiscal - Descomplica Oracle");

    }

    /**
     * Registers the gateway permissions, all in the group "Mód. - Boleto Gateway". The keys use
     * three prefixes. boleto.gateway.* covers record checks, forced processing, printing, fee and
     * certificate generation. swa.pay.* covers boleto, card and pix configuration, statement
     * search, notifications, per-organization pix gateway release and certificate handling.
     * pix.consulta.registros.* covers the pix record screen. cadastro.chave.digital has none of
     * these prefixes but sits in the same group.
     */
    private void addPermissoesGrupoBoletoGateway() {
        String grupo = "Mód. - Boleto Gateway";
        // The consulta.registros key opens the record screen. The boleto.gateway.consulta.forcar.*
        // keys that follow are separate permissions for the actions that force processing from
        // that area.
        addItem("boleto.gateway.consulta.registros", "Boleto Gateway - Consulta de Registros", 1, "Mód. - Boleto Gateway");
        addItem("boleto.gateway.consulta.boleto.gateway", "Boleto Gateway - Consulta de Gateways", 1, "Mód. - Boleto Gateway");
        // Five forced actions in a row: reprocessing rejected boletos, checking payment, checking
        // registration, cancelling boletos that are awaiting cancellation, and authorizing
        // boletos.
        addItem("boleto.gateway.consulta.forcar.processamento.rejeitados", "Boleto Gateway - Forçar Processamento de Boletos Reijeitados", 1, "Mód. - Boleto Gateway");
        addItem("boleto.gateway.consulta.forcar.verificacao.pagamento", "Boleto Gateway - Forçar Verificação de Pagamento de Boletos", 1, "Mód. - Boleto Gateway");
        addItem("boleto.gateway.consulta.forcar.verificacao.registro", "Boleto Gateway - Forçar Verificação do registro do boleto", 1, "Mód. - Boleto Gateway");
        addItem("boleto.gateway.consulta.forcar.cancelamento.boletos", "Boleto Gateway - Forçar Cancelamento de Boletos Aguardando Cancelamento", 1, "Mód. - Boleto Gateway");
        addItem("boleto.gateway.consulta.forcar.autorizacao.boleto", "Boleto Gateway - Forçar Autorização de Boletos", 1, "Mód. - Boleto Gateway");
        // A single key covers printing, checking the boleto data and opening the boleto on the
        // web, as its label lists.
        addItem("boleto.gateway.imprimir.boleto", "Boleto Gateway - Imprimir Boleto, Verificar Informações do Boleto e Abrir Boleto na Web", 1, "Mód. - Boleto Gateway");
        // Key for generating a contas-a-pagar entry for the gateway fee. The pix equivalent is
        // pix.consulta.registros.gerar.tarifa, further down.
        addItem("boleto.gateway.consulta.gerar.tarifa.conta.pagar", "Boleto Gateway - Gerar Conta a pagar da tarifa", 1, "Mód. - Boleto Gateway");
        addItem("boleto.gateway.gerar.certificado", "Boleto Gateway - Gerar Certificado Digital", 1, "Mód. - Boleto Gateway");
        // Configuration keys for the three payment kinds, boleto, card and pix. A fourth key
        // follows for importing a pix gateway configuration.
        addItem("swa.pay.configuracao.boleto", "ACME.PAY - Boletos - Configurações", 1, "Mód. - Boleto Gateway");
        addItem("swa.pay.configuracao.cartao", "ACME.PAY - Cartões - Configurações", 1, "Mód. - Boleto Gateway");
        addItem("swa.pay.configuracao.pix", "ACME.PAY - Pix - Configurações", 1, "Mód. - Boleto Gateway");
        addItem("swa.pay.configuracao.pix.importar.configuracao.gateway", "ACME.PAY - Pix - Importar configuração de gateway", 1, "Mód. - Boleto Gateway");
        // The pix record screen key. The next two keys extend it by one segment, but each is a
        // separate string registered on its own, with nothing in this class linking the child to
        // the parent.
        addItem("pix.consulta.registros", "ACME.PAY - Pix - Tela Consulta de Registros", 1, "Mód. - Boleto Gateway");
        addItem("pix.consulta.registros.forcar.verificacao", "ACME.PAY - Pix - Forçar verificação", 1, "Mód. - Boleto Gateway");
        addItem("pix.consulta.registros.gerar.tarifa", "ACME.PAY - Pix - Gerar Tarifa", 1, "Mód. - Boleto Gateway");
        addItem("swa.pay.alterar.conta.gateway", "ACME.PAY - Alterar conta Gateway", 1, "Mód. - Boleto Gateway");
        // Statement search, followed by two sub-actions under the same prefix: identifying the
        // payer and re-importing the statement.
        addItem("swa.pay.pesquisa.extrato.conta", "ACME.PAY - Pesquisa de extrato de movimentações", 1, "Mód. - Boleto Gateway");
        addItem("swa.pay.pesquisa.extrato.conta.identificar.pagador", "ACME.PAY - Pesquisa de extrato de movimentações - Botão Identificar Pagador", 1, "Mód. - Boleto Gateway");
        addItem("swa.pay.pesquisa.extrato.conta.reimportar.extrato", "ACME.PAY - Pesquisa de extrato de movimentações - Reimportar extrato", 1, "Mód. - Boleto Gateway");
        addItem("swa.pay.controle.notificacao.cobranca", "ACME.PAY - Controle de notificações de cobrança", 1, "Mód. - Boleto Gateway");
        // Per-organization pix gateway release. The base key guards the control screen, and
        // .adicionar and .remover are separate keys for its two actions.
        addItem("swa.pay.pix.gateway.liberacao.org", "ACME.PAY - Pix - Controle de liberação de gateway pix por organização.", 1, "Mód. - Boleto Gateway");
        addItem("swa.pay.pix.gateway.liberacao.org.adicionar", "ACME.PAY - Pix - Controle de liberação de gateway pix por organização - Adicionar", 1, "Mód. - Boleto Gateway");
        addItem("swa.pay.pix.gateway.liberacao.org.remover", "ACME.PAY - Pix - Controle de liberação de gateway pix por organização - Remover", 1, "Mód. - Boleto Gateway");
        // Generating, importing and downloading the pix digital certificate each use their own
        // key. boleto.gateway.gerar.certificado, above, covers certificate generation on the
        // boleto side.
        addItem("swa.pay.pix.gateway.gerar.certificado", "ACME.PAY - Pix - Gerar Certificado Digital", 1, "Mód. - Boleto Gateway");
        addItem("swa.pay.pix.gateway.importar.certificado", "ACME.PAY - Pix - Importar Certificado Digital", 1, "Mód. - Boleto Gateway");
        addItem("swa.pay.pix.gateway.baixar.certificado", "ACME.PAY - Pix - Baixar Certificado Digital", 1, "Mód. - Boleto Gateway");
        // Access-key recovery and digital-key access close the group. Both labels name the boleto
        // gateway.
        addItem("swa.pay.gateway.recuperar.chave.acesso", "ACME.PAY - Boleto gateway - Recuperar chave acesso", 1, "Mód. - Boleto Gateway");
        addItem("cadastro.chave.digital", "ACME.PAY - Boleto gateway - Acesso à Chave Digital", 1, "Mód. - Boleto Gateway");
    }

    /**
     * Adds three remittance permissions under "Mód. - Remessa Serasa": the remittance register,
     * its configuration, and adding a transaction to the list.
     */
    private void addPermissoesGrupoModSerasa() {
        String grupo = "Mód. - Remessa Serasa";
        addItem("serasa.cadastro.remessa.serasa", "Serasa - Cadastro de remessa", 1, grupo);
        addItem("serasa.configuracao.remessa.serasa", "Serasa - Configuração de remessa", 1, grupo);
        addItem("serasa.adicionar.transacao.lista", "Serasa - Adicionar a lista", 1, grupo);

    }

    /**
     * The largest builder, with every item under "Financeiro - Contas a Receber". The keys cover
     * the individual financial screen and its buttons, accounts receivable and installment
     * generation, boletos, bank remittance and return files, cheques, payment methods, edits from
     * the transaction search, collection registers, payment plans, charges, discounts, agreements,
     * coupons and refunds. It runs first, so any key it shares with later builders is passed here
     * before the later calls.
     */
    private void addPermissoesGrupoFinanceiroContasReceber() {
        String grupo = "Financeiro - Contas a Receber";
        // This key is passed again by addPermissoesGrupoGestaoGeral, with the same label but under
        // "Financeiro - Gestão Geral". That later call is the last one for this key.
        addItem("pesquisa.saldos.caixa", "Caixa - Consulta Saldos Caixa", 1, grupo);
        // The button that opens receipt from the individual financial screen and the
        // receipt/payment screen (next line) are separate keys.
        addItem("financeiro.transacao.recebimento", "Financeiro Individual - Receber - Botão", 1, grupo);
        addItem("cadastro.transacao.recebimento", "Financeiro Individual - Receber - Tela Cadastro de Recebimento/Pagamento", 1, grupo);
        // The recebimento encargo and desconto keys (adicionar/remover) apply on the receipt
        // screen. The financeiro.transacao.*.encargo and *.desconto keys further down are separate
        // keys for the same actions on the individual financial screen.
        addItem("adicionar.encargo.recebimento", "Recebimento - Encargo - Adicionar", 1, grupo);
        addItem("remover.encargo.recebimento", "Recebimento - Encargo - Remover", 1, grupo);
        addItem("manter.convenio.recebimento", "Recebimento - Convênio - Manter", 1, grupo);
        addItem("adicionar.desconto.recebimento", "Recebimento - Desconto - Adicionar", 1, grupo);
        addItem("remover.desconto.recebimento", "Recebimento - Desconto - Remover", 1, grupo);
        // Button keys for generating boletos and pix. gerar.boletos, further down, is the key for
        // the boleto generation screen itself.
        addItem("financeiro.transacao.gerar.boletos", "Financeiro Individual - Boletos - Gerar Boletos - Botão", 1, grupo);
        addItem("financeiro.transacao.gerar.pix", "Financeiro Individual - PIX - Gerar Pix - Botão", 1, grupo);
        // Cancelling installments and writing off by cancellation are separate keys. Changing the
        // write-off date on a cancellation write-off has a key of its own, on the next-but-one
        // line.
        addItem("financeiro.transacao.cancelar.parcelas", "Financeiro Individual - Cancelar Parcelas - Botão", 1, grupo);
        addItem("financeiro.transacao.baixa.cancelamento", "Financeiro Individual - Baixa por cancelamento - Botão", 1, grupo);
        addItem("financeiro.transacao.baixa.cancelamento.alterar.data.baixa", "Financeiro Individual - Baixa por cancelamento - Alterar data da baixa", 1, grupo);
        // The viewing, removal and plano-de-contas change of an existing write-off each have their
        // own financeiro.transacao.baixa.* key.
        addItem("financeiro.transacao.baixa.visualizar", "Financeiro Individual - Baixas - Visualizar", 1, grupo);
        addItem("financeiro.transacao.baixa.remover", "Financeiro Individual - Baixas - Remover baixa", 1, grupo);
        addItem("financeiro.transacao.baixa.alterar.plano.conta", "Financeiro Individual - Baixas - Alterar plano de contas", 1, grupo);
        addItem("financeiro.transacao.baixa.diversa", "Financeiro Individual - Baixa diversa - Botão", 1, grupo);
        addItem("financeiro.transacao.editar.vencimentos", "Financeiro Individual - Editar Vencimentos - Botão", 1, grupo);
        addItem("emitir.recibo.transacao.recebimento", "Financeiro Individual - Gerar Recibo - Botão", 1, grupo);
        addItem("emitir.autenticacao.transacao.recebimento", "Financeiro Individual - Emitir Autenticação - Botão", 1, grupo);
        addItem("excluir.transacao.recebimento", "Financeiro Individual - Excluir Recebimento - Botão", 1, grupo);
        // Adding and removing transaction items, encargos and descontos on the individual
        // financial screen: three pairs of keys.
        addItem("financeiro.transacao.adicionar.item.transacao", "Financeiro Individual - Itens da Transação - Adicionar", 1, grupo);
        addItem("financeiro.transacao.remover.item.transacao", "Financeiro Individual - Itens da Transação - Remover", 1, grupo);
        addItem("financeiro.transacao.adicionar.encargo", "Financeiro Individual - Encargos - Adicionar", 1, grupo);
        addItem("financeiro.transacao.remover.encargo", "Financeiro Individual - Encargos - Remover", 1, grupo);
        addItem("financeiro.transacao.adicionar.desconto", "Financeiro Individual - Descontos - Adicionar", 1, grupo);
        addItem("financeiro.transacao.remover.desconto", "Financeiro Individual - Descontos - Remover", 1, grupo);
        addItem("emitir.recibo.a4", "Financeiro Individual - Recibo - Emitir Recibo A4", 1, grupo);
        addItem("relatorio.mensalidades.aluno", "Financeiro Individual - Relatório - Mensalidades do Aluno", 1, grupo);
        // Four ways of handling a residual amount, each with its own key: moving the debt to the
        // next installment, creating a new debt, deducting a credit from later installments, and
        // generating a refund transaction.
        addItem("transferir.divida.proxima.parcela", "Financeiro Individual - Transações - Transferir Dívida para Próxima Parcela", 1, grupo);
        addItem("criar.divida.valor.residual", "Financeiro Individual - Transações - Criar Nova Dívida do Valor Residual", 1, grupo);
        addItem("abater.credito.proximas.parcelas", "Financeiro Individual - Transações - Abater Crédito Próximas Parcelas", 1, grupo);
        addItem("gerar.transacao.reembolso", "Financeiro Individual - Transações - Gerar Transação de Reembolso", 1, grupo);
        // Merging installments in general and merging those due in the same month are independent
        // keys.
        addItem("unificar.parcelas", "Financeiro Individual - Transações - Unificar Parcelas", 1, grupo);
        addItem("unificar.parcelas.mesmo.mes", "Financeiro Individual - Transações - Unificar Parcelas com vencimento no mesmo mês", 1, grupo);
        addItem("consulta.tipo.recebimento", "Financeiro Individual - Recebimento - Tipo de Recebimento - Consulta", 1, grupo);
        addItem("consulta.conta", "Financeiro Individual - Recebimento - Conta - Consulta", 1, grupo);
        addItem("gerar.boletos", "Financeiro Individual - Boletos - Gerar Boletos - Tela", 1, grupo);
        addItem("consulta.metodo.recebimento", "Financeiro Individual - Boletos - Gerar Boletos - Método de Recebimento - Consulta", 1, grupo);
        // consulta.plano.conta is a lookup key. cadastro.plano.conta and the plano.conta.* keys
        // are registered by addPermissoesGrupoGestaoGeral.
        addItem("consulta.plano.conta", "Plano de Conta - Consulta", 1, grupo);
        addItem("cadastro.conta.receber", "Conta a Receber - Tela", 1, grupo);
        // This key is passed again by addPermissoesGrupoBarraBotoes with the label "Geração de
        // Parcelas -  Botão". Because that builder runs eighth, its call is the later one for this
        // key.
        addItem("cadastro.gerar.parcelas", "Geração de Parcelas -  Tela", 1, grupo);
        // Keys for accounts receivable by service. Editing the service's cost centre and editing
        // its value are separate keys.
        addItem("cadastro.conta.receber.servico", "Conta a Receber - Serviço", 1, grupo);
        addItem("cadastro.conta.receber.disciplina.matriculada", "Conta a Receber - Para disciplinas matriculadas", 1, grupo);
        addItem("cadastro.conta.receber.servico.editar.centro.custo", "Conta a Receber - Serviço - Editar centro de custo", 1, grupo);
        addItem("cadastro.conta.receber.servico.editar.valor", "Conta a Receber - Serviço - Editar valor", 1, grupo);
        addItem("alterar.metodo.recebimento.padrao.turma", "Financeiro Individual - Boletos - Gerar Boletos - Método de Recebimento - Alterar Método Padrão", 1, grupo);
        // Changing the discount limit date and changing the discount value on items are distinct
        // keys.
        addItem("financeiro.individual.alterar.data.limite.desconto", "Financeiro Individual - Itens - Alterar Data Limite Desconto", 1, grupo);
        addItem("financeiro.individual.alterar.valor.desconto", "Financeiro Individual - Itens - Alterar Valor Desconto", 1, grupo);
        // Two related cancellation settings. The first allows changing the cancellation date. The
        // second, per its label, makes cancellation default to the receipt date.
        addItem("recebimento.alterar.data.cancelamento.recebimento", "Recebimento/Pagamento - Alterar a data de cancelamento do recebimento/pagamento ", 1, grupo);
        addItem("recebimento.cancelamento.utilizar.data.recebimento", "Recebimento/Pagamento - Realizar o cancelamento na mesma data do recebimento por padrão ", 1, grupo);
        addItem("boleto.controle.liberacao", "Boletos - Controle e Liberação de Boletos", 1, grupo);
        addItem("recebimento.boleto.codigo.barras", "Boletos - Consulta por Código de Barras/Nosso Número", 1, grupo);
        addItem("transacao.gerar.parcelas.reembolso.convenio", "Financeiro Individual - Gerar parcelas para Reembolso de Convênios", 1, grupo);
        addItem("recebimento.editar.data.recebimento", "Recebimento/Pagamento - Alterar data de recebimento/pagamento", 1, grupo);
        addItem("financeiro.individual.alterar.data.cancelamento.recebimento", "Financeiro Individual - Alterar data de cancelamento de recebimento/pagamento no Histórico de Cancelamentos", 1, grupo);
        // The five financeiro.transacao.boleto.* keys split boleto handling into viewing,
        // removing, printing, e-mailing and renewing the due date.
        addItem("financeiro.transacao.boleto.visualizar.boleto", "Financeiro Individual - Boletos - Visualizar Boleto", 1, grupo);
        addItem("financeiro.transacao.boleto.remover.boleto", "Financeiro Individual - Boletos - Remover Boleto", 1, grupo);
        addItem("financeiro.transacao.boleto.imprimir.boleto", "Financeiro Individual - Boletos - Imprimir Boleto", 1, grupo);
        addItem("financeiro.transacao.boleto.enviar.por.email", "Financeiro Individual - Boletos - Enviar por E-mail", 1, grupo);
        addItem("financeiro.transacao.boleto.renovar.vencimento", "Financeiro Individual - Boletos - Renovar vencimento", 1, grupo);
        addItem("boleto.alterar.status.recebido", "Financeiro Individual - Boletos - Alterar Status para Recebido", 1, grupo);
        // Processing a bank return file, generating a remittance and generating a write-off
        // remittance each have their own key.
        addItem("cadastro.retorno.bancario", "Retorno Bancário - Recebimento", 1, grupo);
        addItem("cadastro.remessa.boleto", "Remessa Bancária - Geração", 1, grupo);
        addItem("cadastro.remessa.baixa.boleto", "Remessa Bancária - Geração de Remessa de baixa", 1, grupo);
        // Cheque keys that appear at intervals through this builder are all in this group. The
        // caixa-side cheque transfer keys are registered by addPermissoesGrupoGestaoGeral.
        addItem("controle.cheques", "Cheques - Controle de Cheques", 1, grupo);
        addItem("cheque.emitir.relatorio", "Cheque - Emitir Relatório", 1, grupo);
        addItem("pesquisa.cheque", "Cheque - Pesquisa/Controle de Cheques", 1, grupo);
        addItem("alterar.dados.cheque", "Cheques - Dados do Cheques - Editar dados do cheque", 1, grupo);
        addItem("editar.valor.transacao", "Editar valor transação - Tela de Controle de contas a pagar/receber", 1, grupo);
        addItem("cadastro.transacao.recebimento.cheque", "Cadastro de Dados do Cheque no Recebimento/Pagamento", 1, grupo);
        addItem("consulta.instrucao.bancaria", "Consulta de Instrução Bancária", 1, grupo);
        // Payment-method screen, saving and removing are separate keys. consulta.forma.pagamento,
        // a few lines down, covers the lookup.
        addItem("cadastro.forma.pagamento", "Forma de pagamento - Cadastro", 1, grupo);
        addItem("salvar.forma.pagamento", "Forma de pagamento - Salvar", 1, grupo);
        addItem("remover.forma.pagamento", "Forma de pagamento - Remover", 1, grupo);
        addItem("consulta.sequencial.remessa.banco", "Consulta de Sequencial de Remessa Banco", 1, grupo);
        addItem("consulta.forma.pagamento", "Forma Pagamento - Consulta", 1, grupo);
        addItem("consulta.servico", "Serviço - Consulta", 1, grupo);
        addItem("cadastro.servico", "Serviço - Cadastro", 1, grupo);
        // The label marks this barcode-generation key as reserved for support use.
        addItem("financeiro.gerar.codigo.barras", "Boletos - Gerar código barras Uso Exclusivo Suporte ACME", 1, grupo);
        addItem("ignorar.parcelas.existentes.gerar.parcelas", "Gerar Parcelas - Verificar parcelas geradas", 1, grupo);
        // This key is passed again by addPermissoesGrupoGestaoGeral, with the same label but
        // another group.
        addItem("centro.custo.consulta", "Centro de Custo - Consultar", 1, grupo);
        // The conta.receber.* keys each guard one field of accounts receivable: service value,
        // month, installment count and day of the payment method, installment due dates and
        // installment values.
        addItem("conta.receber.alterar.valor.servico", "Conta Receber - Alterar valor do serviço", 1, grupo);
        addItem("conta.receber.editar.mes.forma.pagamento", "Conta Receber - Alterar o mês da forma de pagamento", 1, grupo);
        addItem("conta.receber.editar.numero.parcelas.forma.pagamento", "Conta Receber - Alterar o numero de parcelas da forma de pagamento", 1, grupo);
        addItem("conta.receber.editar.dia.forma.pagamento", "Conta Receber - Alterar dia da forma de pagamento", 1, grupo);
        addItem("conta.receber.alterar.data.vencimento", "Conta Receber - Alterar data vencimento das parcelas", 1, grupo);
        addItem("conta.receber.alterar.valor.parcela", "Conta Receber - Alterar valor das parcelas", 1, grupo);
        // The transacao.pesquisa.editar.* keys each guard one editable field in the transaction
        // search: description, installment number, due date, payment forecast date, value,
        // competence date, plano de conta and supplier.
        addItem("transacao.pesquisa.editar.descricao", "Pesquisa de Transações - Editar descrição", 1, grupo);
        addItem("transacao.pesquisa.editar.numero", "Pesquisa de Transações - Editar número da parcela", 1, grupo);
        addItem("transacao.pesquisa.editar.vencimento", "Pesquisa de Transações - Editar data de vencimento", 1, grupo);
        addItem("transacao.pesquisa.editar.privisao.pagamento", "Pesquisa de Transações - Editar data de previsao de pagamento", 1, grupo);
        addItem("transacao.pesquisa.editar.valor", "Pesquisa de Transações - Editar valor parcela", 1, grupo);
        addItem("transacao.pesquisa.editar.competencia", "Pesquisa de Transações - Editar data de competência", 1, grupo);
        addItem("transacao.pesquisa.editar.plano.conta", "Pesquisa de Transações - Editar Plano de Conta", 1, grupo);
        addItem("transacao.pesquisa.editar.fornecedor", "Pesquisa de Transações - Alterar Fornecedor", 1, grupo);
        // The next keys cover viewing all organizations and the batch operations of the
        // transaction search, each as its own string: due dates, dates, issue dates, competence
        // dates, cancellations and discounts.
        addItem("transacao.pesquisa.visualizar.todas.orgs", "Pesquisa de Transações - Visualizar Todas as Organizações", 1, grupo);
        addItem("transacao.pesquisa.alterar.vencimento.lote", "Pesquisa de Transações - Alterar Data de Vencimento em Lote", 1, grupo);
        addItem("transacao.pesquisa.alterar.data.lote", "Pesquisa de Transações - Alterar Datas em Lote", 1, grupo);
        addItem("transacao.pesquisa.editar.entrada.nota.fiscal", "Pesquisa de Transações - Editar Entrada Nota Fiscal", 1, grupo);
        addItem("transacao.pesquisa.alterar.dia.vencimento", "Pesquisa de Transações - Alterar Dia de Vencimento", 1, grupo);
        addItem("transacao.pesquisa.alterar.data.emissao.lote", "Pesquisa de Transações - Alterar Data de Emissão em Lote", 1, grupo);
        addItem("transacao.pesquisa.alterar.dia.competencia", "Pesquisa de Transações - Alterar Dia de Competência", 1, grupo);
        addItem("transacao.pesquisa.alterar.data.competencia.lote", "Pesquisa de Transações - Alterar Data de Competência em Lote", 1, grupo);
        addItem("transacao.pesquisa.alterar.data.competencia.para.data.vencimento", "Pesquisa de Transações - Alterar a Data de Competência Para a Data de Vencimento", 1, grupo);
        addItem("transacao.pesquisa.cancelar.pagamentos.lote", "Pesquisa de Transações - Cancelar Pagamentos em Lote", 1, grupo);
        addItem("transacao.pesquisa.alterar.unidade.fisica", "Pesquisa de Transações - Alterar o Câmpus/Polo", 1, grupo);
        addItem("transacao.pesquisa.adicionar.desconto.lote", "Pesquisa de Transações - Adicionar Desconto em Lote", 1, grupo);
        addItem("transacao.pesquisa.remover.desconto.lote", "Pesquisa de Transações - Remover Desconto em Lote", 1, grupo);
        // Retorno bancário actions: cancelling receipts and opening boletos from a return file.
        addItem("retorno.bancario.cancelar.recebimentos", "Retorno Bancário - Cancelar Recebimentos", 1, grupo);
        addItem("retorno.bancario.abrir.boletos", "Retorno Bancário - Abrir Boletos", 1, grupo);
        addItem("controle.cheque.caixa", "Cheque - Controle de Cheques em Caixa", 1, grupo);
        // The general transaction search and the contas-a-receber control are separate keys.
        // pesquisa.transacao.despesas is registered by addRepositoryFinanceiroContasAPagar.
        addItem("pesquisa.transacao", "Pesquisa de Transações", 1, grupo);
        addItem("pesquisa.transacao.receitas", "Controle de Contas a Receber", 1, grupo);
        // The general financial settings key comes first. The two keys after it cover adding and
        // removing agreements that the label says are ignored in delinquency control.
        addItem("configuracao.financeiro", "Configurações Financeiras Gerais", 1, grupo);
        addItem("configuracao.financeiro.add.convenio.ignorar.controle.inadimplencia", "Configurações Financeiras Gerais / Adicionar convênios para ignorar no controle de inadimplência", 1, grupo);
        // The only call in this builder split over two lines. Its arguments follow the same order
        // as the one-line calls.
        addItem("configuracao.financeiro.remover.convenio.ignorar.controle.inadimplencia",
                "Configurações Financeiras Gerais / Remover convênios para ignorar no controle de inadimplência", 1, grupo);
        addItem("financeiro.individual.alterar.data.liquidacao", "Financeiro Individual - Alterar data de liquidação do recebimento/pagamento", 1, grupo);
        addItem("financeiro.individual.registrar.boleto.recebimento", "Financeiro Individual - Registrar Boleto no Recebimento", 1, grupo);
        // Four keys for transaction import: control, import lookup, import register and file
        // lookup.
        addItem("importacao.transacoes.controle", "Controle de Importação de Transações", 1, grupo);
        addItem("importacao.transacoes.consulta.importacao", "Consulta Importação de Transações", 1, grupo);
        addItem("importacao.transacoes.cadastro.importacao", "Cadastro de Importação de Transações", 1, grupo);
        addItem("importacao.transacoes.consulta.arquivos", "Consulta de Arquivos da Importação de Transações", 1, grupo);
        addItem("financeiro.individual.alterar.assessoria.cobranca", "Financeiro Individual - Alterar Assessoria de Cobrança", 1, grupo);
        // Registers and lookups for collection contact types and collection companies. Related
        // limit and binding keys are in addPermissoesGrupoGestaoCobranca.
        addItem("cadastro.tipo.cobranca.contato", "Cobrança - Tipo de Contato - Cadastro", 1, grupo);
        addItem("consulta.tipo.cobranca.contato", "Cobrança - Tipo de Contato - Consulta", 1, grupo);
        addItem("cadastro.empresa.cobranca", "Cobrança - Empresa Cobrança - Cadastro", 1, grupo);
        addItem("consulta.empresa.cobranca", "Cobrança - Empresa Cobrança - Consulta", 1, grupo);
        // Payment-plan register and lookup. The installment edits (due date, number, value, add,
        // remove) appear below as their own keys, some with a botao. prefix.
        addItem("cadastro.plano.pagamento", "Plano de Pagamento - Cadastro", 1, grupo);
        addItem("consulta.plano.pagamento", "Plano de Pagamento - Consulta", 1, grupo);
        addItem("financeiro.cadastro.dia.preferencial.vencimento", "Dia preferencial de pagamento - Cadastro", 1, grupo);
        addItem("financeiro.consulta.dia.preferencial.vencimento", "Dia preferencial de pagamento - Consulta", 1, grupo);
        addItem("alterar.vencimento.parcela.plano.pagamento", "Plano de Pagamento - Alterar vencimento da parcela", 1, grupo);
        addItem("consulta.boleto", "Boleto - Consulta", 1, grupo);
        addItem("cadastro.transacao.convenio.retroativo", "Convênios Retroativos - Criar Parcela de Conv. Retroativo", 1, grupo);
        addItem("cadastro.cheque.transferencia.cheque.caixa", "Cheque - Dados do Cheque - Nova Transferência", 1, grupo);
        addItem("cadastro.cheque.remover.transferencia", "Cheque - Dados do Cheque - Remover Transferência", 1, grupo);
        // Marking installments in AC and in SCPC are separate keys.
        addItem("marcar.desmarcar.parcelas.ac", "Financeiro Aluno - Marcar/Desmarcar parcelas em AC", 1, grupo);
        addItem("marcar.desmarcar.parcelas.scpc", "Financeiro Aluno - Marcar/Desmarcar parcelas em SCPC", 1, grupo);
        addItem("alterar.numero.parcela.plano.pagamento", "Plano de Pagamento - Alterar número da parcela", 1, grupo);
        addItem("alterar.valor.parcela.plano.pagamento", "Plano de Pagamento - Alterar valor da parcela", 1, grupo);
        addItem("botao.adicionar.parcela.plano.pagamento", "Plano de Pagamento - Adicionar parcela", 1, grupo);
        addItem("botao.remover.parcela.plano.pagamento", "Plano de Pagamento - Remover parcela", 1, grupo);
        // Register and lookup key pairs for encargo, desconto and convênio. The convênio validity
        // date and the individual-screen convênio buttons have keys of their own.
        addItem("cadastro.encargo", "Encargo - Cadastro", 1, grupo);
        addItem("consulta.encargo", "Encargo - Consulta", 1, grupo);
        addItem("cadastro.desconto", "Desconto - Cadastro", 1, grupo);
        addItem("consulta.desconto", "Desconto - Consulta", 1, grupo);
        addItem("cadastro.convenio", "Convênio - Cadastro", 1, grupo);
        addItem("consulta.convenio", "Convênio - Consulta", 1, grupo);
        addItem("financeiro.individual.convenios.botao.adicionar", "Financeiro Aluno - Convênio - Novo", 1, grupo);
        addItem("financeiro.individual.convenios.botao.editar", "Financeiro Aluno - Convênio - Editar", 1, grupo);
        addItem("financeiro.individual.convenios.botao.remover", "Financeiro Aluno - Convênio - Remover", 1, grupo);
        addItem("cadastro.convenio.vigencia", "Convênio - Data de Vigência", 1, grupo);
        // Instruções bancárias: save button, screen and remove button.
        // consulta.instrucao.bancaria, above, covers the lookup.
        addItem("salvar.instrucao", "Instruções Bancárias - Salvar - Botão", 1, grupo);
        addItem("cadastro.instrucao.bancaria", "Instruções Bancárias - Tela", 1, grupo);
        addItem("remover.instrucao", "Instruções Bançarias - Remover - Botão", 1, grupo);
        addItem("cadastro.motivo.devolucao.cheque", "Cheque - Motivo devolução cheque - Cadastro", 1, grupo);
        addItem("consulta.motivo.devolucao.cheque", "Cheque - Motivo devolução cheque - Consulta", 1, grupo);
        addItem("cadastro.sequencial.remessa.banco", "Sequencial Remessa Banco - Tela", 1, grupo);
        // Adjustment keys: class change, removing items from selected transactions, and changing
        // the reference or the responsible party of a transaction.
        addItem("ajustar.troca.turma", "Ajustar troca de turma", 1, grupo);
        addItem("remover.itens.transacoes", "Remover Itens das Transações selecionadas", 1, grupo);
        addItem("cadastro.transacao.alterar.referencia", "Transações - Ajuste - Alteração de referência (matrícula) da transação", 1, grupo);
        addItem("cadastro.transacao.vincular.responsavel.transacao", "Transações - Ajuste - Vincular Responsável à transação", 1, grupo);
        addItem("cadastro.transacao.remover.responsavel.transacao", "Transações - Ajuste - Remover Responsável da transação", 1, grupo);
        // The cupom.* keys cover coupon control, add, edit, remove, lookups by paying agreement
        // and by contract, and the add and remove of physical units and courses. The last one is a
        // lookup by polo.
        addItem("cupom.desconto.controle", "Cupom de Desconto - Controle", 1, grupo);
        addItem("cupom.desconto.adicionar", "Cupom de Desconto - Adicionar", 1, grupo);
        addItem("cupom.desconto.editar", "Cupom de Desconto - Editar", 1, grupo);
        addItem("cupom.desconto.remover", "Cupom de Desconto - Remover", 1, grupo);
        addItem("cupom.convenio.pagador.consulta", "Cupom de Desconto -  Consulta por Convênio Pagador", 1, grupo);
        addItem("cupom.convenio.contrato.consulta", "Cupom de Desconto - Consulta por Contrato", 1, grupo);
        addItem("cupom.desconto.unidade.adicionar", "Cupom de Desconto - Unidades Físicas - Adicionar", 1, grupo);
        addItem("cupom.desconto.unidade.remover", "Cupom de Desconto - Unidades Físicas - Remover", 1, grupo);
        addItem("cupom.desconto.curso.adicionar", "Cupom de Desconto - Matriz - Adicionar", 1, grupo);
        addItem("cupom.desconto.curso.remover", "Cupom de Desconto - Matriz - Remover", 1, grupo);
        addItem("cupom.desconto.consulta", "Cupom de Desconto - Consultar Cupons por Polo", 1, grupo);
        // The refund keys: creating a refund in general, for discipline cancellation or
        // suspension, refunding the debt at once or over the next installments, and adding a
        // discount item.
        addItem("cadastro.criar.reembolso", "Reembolso - Criar Reembolso", 1, grupo);
        addItem("cadastro.criar.reembolso.para.cancelamento.disciplina", "Reembolso - Criar Reembolso para o cancelamento de Disciplina", 1, grupo);
        addItem("cadastro.criar.reembolso.para.trancamento.disciplina", "Reembolso - Criar Reembolso para o trancamento de Disciplina", 1, grupo);
        addItem("cadastro.reembolsar.divida", "Reembolso - Reembolsar Dívida", 1, grupo);
        addItem("cadastro.reembolsar.proxima.parcela", "Reembolso - Reembolsar Dívida nas Próximas Parcelas", 1, grupo);
        addItem("cadastro.reembolso.item.desconto", "Reembolso - Adicionar item de desconto", 1, grupo);
        // The cadastro and consulta keys for transaction cancellation reasons share the same
        // label. Only the key string tells them apart.
        addItem("cadastro.motivo.cancelamento.transacao", "Motivo de Cancelamento de Transação", 1, grupo);
        addItem("consulta.motivo.cancelamento.transacao", "Motivo de Cancelamento de Transação", 1, grupo);
        // Batch operations from the transaction search: adding charges and discounts, informing or
        // filling in the campus/polo, and changing the billing composition field.
        addItem("transacao.encargo.adicionar.em.lote", "Pesquisa de transações - Adicionar encargos em lote", 1, grupo);
        addItem("transacao.desconto.adicionar.em.lote", "Pesquisa de transações - Adicionar descontos em lote", 1, grupo);
        addItem("transacao.informar.unidade.fisica.em.lote", "Pesquisa de transações - Informar Câmpus/Polo em lote", 1, grupo);
        addItem("transacao.preencher.unidade.fisica.em.lote", "Pesquisa de transações - Preencher Câmpus/Polo em lote", 1, grupo);
        addItem("transacao.alterar.campo.composicao.faturamento", "Pesquisa de transações - Alterar campo composição faturamento", 1, grupo);
    }

    /**
     * Report permissions under "Financeiro - Relatórios". These cover cash books and daily
     * closing, the cost-centre movement control and its actions, revenue and expense reports by
     * cost centre, and general and commercial revenue reports.
     */
    private void addPermissoesGrupoFinanceiroRelatorios() {
        String grupo = "Financeiro - Relatórios";
        addItem("relatorio.livro.caixa.geral", "Relatório - Livro Caixa Geral", 1, grupo);
        addItem("relatorio.fechamento.caixa.diario", "Relatório - Fechamento de Caixa Diário", 1, grupo);
        // The controle.movimentacao.* keys and the two cadastro.edicao.rateio.* keys share the
        // "Controle Movimentação Centro Custo" label prefix. Despite the different key prefixes,
        // all belong to the same screen's actions.
        addItem("controle.movimentacao.centro.custo", "Controle Movimentação Centro Custo - Tela de Controle", 1, grupo);
        addItem("cadastro.edicao.rateio.centro.custo", "Controle Movimentação Centro Custo - Botão Editar Rateio de Centros de Custo", 1, grupo);
        addItem("controle.movimentacao.processar.dados", "Controle Movimentação Centro Custo - Botão Processar Dados", 1, grupo);
        addItem("controle.movimentacao.remover.centro.custo", "Controle Movimentação Centro Custo - Botão Remover Centros de Custo", 1, grupo);
        // Per its label, this key lifts the period limit on the cost-centre movement query.
        addItem("controle.movimentacao.centro.custo.nao.limitar.meses", "Controle Movimentação Centro Custo - Não Limitar Período Consulta", 1, grupo);
        addItem("cadastro.edicao.rateio.centro.custo.alterar.operacao.plano.conta", "Controle Movimentação Centro Custo - Alterar operação Plano de Contas", 1, grupo);
        addItem("controle.movimentacao.remover.item.transacao", "Controle Movimentação Centro Custo - Remover item de uma transação", 1, grupo);
        addItem("relatorio.saldo.geral.caixa.fechamento", "Relatório de Saldo Geral de Caixa - Fechamento", 1, grupo);
        addItem("relatorio.transacao.geral", "Relatório Transações Geral", 1, grupo);
        addItem("relatorio.transacao.doc", "DOC - Documento de crédito", 1, grupo);
        addItem("relatorio.transacao.nota.promissoria", "Relatório - Gerar Notas Promissórias", 1, grupo);
        // Revenue by cost centre has three variants with their own keys: plain, forecast and
        // competence. Expense by cost centre has one.
        addItem("relatorio.receitas.centro.custo", "Receitas por Centro de Custo", 1, grupo);
        addItem("relatorio.receitas.centro.custo.previsao", "Receitas por Centro de Custo - Previsão", 1, grupo);
        addItem("relatorio.despesas.centro.custo", "Despesas por Centro de Custo", 1, grupo);
        addItem("relatorio.receitas.centro.custo.competencia", "Receitas por Centro de Custo / Competência", 1, grupo);
        addItem("relatorio.analise.receitas.despesas.centro.custo", "Análise de Receitas e Despesas por Centro de Custo", 1, grupo);
        addItem("relatorio.caixa.disponibilidade.saldo.caixa.anual", "Disponibilidade de saldo em caixa anual", 1, grupo);
        // The short labels Receitas, Despesas, Recebimentos and Inadimplencias name general
        // reports, distinct from the centro-custo variants above.
        addItem("relatorio.receitas", "Receitas", 1, grupo);
        addItem("relatorio.despesas", "Despesas", 1, grupo);
        addItem("relatorio.recebimentos", "Recebimentos", 1, grupo);
        addItem("relatorio.inadimplencias", "Inadimplencias", 1, grupo);
        addItem("relatorio.movimento.financeiro.socios", "F211 - Movimento Financeiro por Sócios", 1, grupo);
        addItem("relatorio.comercial.receitas.mensalidade", "Comercial - Receitas de Mensalidades", 1, grupo);
    }

    /**
     * Adds four toolbar permissions under "Barra de Botões". One of them repeats a key from the
     * contas-a-receber builder.
     */
    private void addPermissoesGrupoBarraBotoes() {
        String grupo = "Barra de Botões";
        addItem("cadastro.financeiro.pagador", "Financeiro Individual - Botão", 1, grupo);
        // This key was already passed by addPermissoesGrupoFinanceiroContasReceber with the label
        // "Geração de Parcelas -  Tela". This later call carries the button label and the toolbar
        // group.
        addItem("cadastro.gerar.parcelas", "Geração de Parcelas -  Botão", 1, grupo);
        // Writing off an installment and cancelling that write-off are toolbar keys. They are
        // separate from the financeiro.transacao.baixa.* keys used on the individual screen.
        addItem("cadastro.baixar.parcelas", "Baixar Parcela", 1, grupo);
        addItem("cadastro.cancelar.baixa.parcelas", "Cancelar Baixa Parcela", 1, grupo);
    }

    /**
     * All invoice permissions go into the one group "Mód. - Nota Fiscal". The existing section
     * comments split them by key prefix: modulo.nfse.*, modulo.nfe.*, the shared modulo.nf.*, then
     * NFS-e tax withholding and one more NFS-e setting. Families are told apart only by their key
     * strings, not by group.
     */
    private void addPermissoesGrupoModNotaFiscal() {
        // Permissões abaixo são nomeadas como NFS-e
        String grupo = "Mód. - Nota Fiscal";
        // Service register, copy and lookup come before the invoice actions, since NFS-e invoices
        // are issued against these services.
        addItem("modulo.nfse.servico.cadastro", "NFS-e - Cadastro de Serviços para a Nota Fiscal", 1, grupo);
        addItem("modulo.nfse.servico.copiar", "NFS-e - Cadastro de Serviços / Copiar serviço", 1, grupo);
        addItem("modulo.nfse.servico.consulta", "NFS-e - Consulta de Serviços para a Nota Fiscal", 1, grupo);
        // Searching invoices and searching transactions for invoicing are separate keys. Each
        // family (nfse, nfe, nf) has its own pesquisa.transacao.nf key.
        addItem("modulo.nfse.nota.fiscal.pesquisa", "NFS-e - Pesquisa de Notas Fiscais", 1, grupo);
        addItem("modulo.nfse.nota.fiscal.pesquisa.transacao.nf", "NFS-e - Pesquisa de Transações para Nota Fiscal", 1, grupo);
        // Generating an NFS-e has two keys: the general one and one for generating from the
        // transaction search screen.
        addItem("modulo.nfse.nota.fiscal.gerar.nfse", "NFS-e - Gerar", 1, grupo);
        addItem("modulo.nfse.nota.fiscal.gerar.nfse.pesquisa.transacao", "NFS-e - Gerar NFS-e pela tela de Pesquisa de Transações", 1, grupo);
        addItem("modulo.nfse.nota.fiscal.editar.nfse", "NFS-e - Editar dados da NFS-e", 1, grupo);
        // The lifecycle actions each have a key: release for transmission, request cancellation,
        // request discard, resolve, and force urgent processing.
        addItem("modulo.nfse.nota.fiscal.liberar.para.transmissao", "NFS-e - Liberar para transmissão", 1, grupo);
        addItem("modulo.nfse.nota.fiscal.cancelar", "NFS-e - Solicitar cancelamento", 1, grupo);
        addItem("modulo.nfse.nota.fiscal.descartar", "NFS-e - Solicitar descarte", 1, grupo);
        addItem("modulo.nfse.nota.fiscal.resolver", "NFS-e - Resolver", 1, grupo);
        addItem("modulo.nfse.nota.fiscal.forcar.processamento", "NFS-e - Forçar Processamento de urgência", 1, grupo);
        addItem("modulo.nfse.nota.fiscal.alterar.data.emissao.competencia", "NFS-e - Alterar a Data de Emissão e Competência", 1, grupo);
        // Manual cancellation has two keys. The second, per its label, extends it to every status.
        addItem("modulo.nfse.nota.fiscal.cancelamento.manual", "NFS-e - Cancelamento manual", 1, grupo);
        addItem("modulo.nfse.nota.fiscal.cancelamento.manual.todos.status", "NFS-e - Cancelamento manual de todos Status", 1, grupo);
        addItem("modulo.nfse.nota.fiscal.replicar.nfse", "NFS-e - Replicar nfs-e", 1, grupo);
        // Viewing the TX2 file, printing the PDF and e-mailing are the last NFS-e actions. The
        // NF-e section repeats the same three with modulo.nfe.* keys.
        addItem("modulo.nfse.nota.fiscal.visualizar.tx2", "NFS-e - Visualizar TX2", 1, grupo);
        addItem("modulo.nfse.nota.fiscal.imprimir.pdf", "NFS-e - Imprimir PDF", 1, grupo);
        addItem("modulo.nfse.nota.fiscal.enviar.email", "NFS-e - Enviar por e-mail", 1, grupo);

        // Permissões abaixo são nomeadas como NF-e
        addItem("modulo.nfe.configuracoes", "NF-e - Configurações gerais da NF-e", 1, grupo);
        // The NF-e keys mirror most NFS-e ones with modulo.nfe.nota.fiscal.* in place of
        // modulo.nfse.nota.fiscal.*. They are distinct strings even where the labels match apart
        // from the prefix.
        addItem("modulo.nfe.configuracoes.automatizacao", "NF-e - Configurações da Automatização da NFS-e", 1, grupo);
        // NF-e works on products where NFS-e works on services, so the register and lookup keys
        // here are produto rather than servico.
        addItem("modulo.nfe.produto.cadastro", "NF-e - Cadastro de Produto para a Nota Fiscal", 1, grupo);
        addItem("modulo.nfe.produto.consulta", "NF-e - Consulta de Produtos para a Nota Fiscal", 1, grupo);
        addItem("modulo.nfe.nota.fiscal.pesquisa", "NF-e - Pesquisa de Notas Fiscais", 1, grupo);
        addItem("modulo.nfe.nota.fiscal.pesquisa.transacao.nf", "NF-e - Pesquisa de Transações para Nota Fiscal", 1, grupo);
        addItem("modulo.nfe.nota.fiscal.gerar.nfe", "NF-e - Gerar", 1, grupo);
        addItem("modulo.nfe.nota.fiscal.editar.nfe", "NF-e - Editar dados da NF-e", 1, grupo);
        addItem("modulo.nfe.nota.fiscal.liberar.para.transmissao", "NF-e - Liberar para transmissão", 1, grupo);
        addItem("modulo.nfe.nota.fiscal.cancelar", "NF-e - Solicitar cancelamento", 1, grupo);
        addItem("modulo.nfe.nota.fiscal.descartar", "NF-e - Solicitar descarte", 1, grupo);
        addItem("modulo.nfe.nota.fiscal.resolver", "NF-e - Resolver", 1, grupo);
        addItem("modulo.nfe.nota.fiscal.forcar.processamento", "NF-e - Forçar Processamento de urgência", 1, grupo);
        addItem("modulo.nfe.nota.fiscal.alterar.data.emissao.competencia", "NF-e - Alterar a Data de Emissão e Competência", 1, grupo);
        addItem("modulo.nfe.nota.fiscal.cancelamento.manual", "NF-e - Cancelamento manual", 1, grupo);
        addItem("modulo.nfe.nota.fiscal.replicar.nfe", "NF-e - Replicar", 1, grupo);
        addItem("modulo.nfe.nota.fiscal.visualizar.tx2", "NF-e - Visualizar TX2", 1, grupo);
        addItem("modulo.nfe.nota.fiscal.imprimir.pdf", "NF-e - Imprimir PDF", 1, grupo);
        addItem("modulo.nfe.nota.fiscal.enviar.email", "NF-e - Enviar por e-mail", 1, grupo);
        // A setting-style key. Per its label, it hides the NF-e tabs on the individual financial
        // screen.
        addItem("modulo.nfe.nao.apresentar.abas.financeiro.individual", "NF-e - Não apresentar abas da NF-e no financeiro individual", 1, grupo);

        // Permissões abaixo são nomeadas como NF
        addItem("modulo.nf.configuracoes", "NF - Configurações gerais da Nota Fiscal", 1, grupo);
        // The shared NF family holds only company registration and transaction search. Its
        // configuration key, just above, is the general one for invoices.
        addItem("modulo.nf.empresa.cadastro", "NF - Cadastro de Empresas para Nota Fiscal", 1, grupo);
        addItem("modulo.nf.nota.fiscal.pesquisa.transacao.nf", "NF - Pesquisa de Transações para Nota Fiscal", 1, grupo);


        // Permissões de retenção de tributos da NFS-e
        addItem("modulo.nfse.cadastro.config.aliquota.tributos", "NFS-e - Configuração das Aliquotas para a Retenção de Tributos", 1, grupo);
        // Withholding guides: searching them, generating the receivable for a guide, and computing
        // withheld taxes for existing transactions. Each has its own key.
        addItem("modulo.nfse.pesquisa.guia.retencao", "NFS-e - Pesquisa de Guias de Retenção", 1, grupo);
        addItem("modulo.nfse.geracao.guia.retencao", "NFS-e - Geração do Contas a Receber com a Guia de Retenção", 1, grupo);
        addItem("modulo.nfse.calculo.retencao.tributos", "NFS-e - Geração de Tributos Retidos para Transações existentes", 1, grupo);

        // Outras permissões
        addItem("modulo.nfse.nao.validar.nota.autorizada.cancelar.recebimento", "NFS-e - Não validar as notas autorizadas ao cancelar o recebimento", 1, grupo);

    }

    /**
     * Purchasing and stock permissions under "Mód. - Gestão de Compras e Estoque". Basic registers
     * are labelled "(Básico)". Then come stock control and movement, material requests and
     * purchase requests with their approval steps. Keys use both the modulo.compras.* and
     * modulo.compra.* prefixes, as written. Any prefix-based grouping of these keys has to include
     * both spellings.
     */
    private void addPermissoesGrupoComprasEstoque() {
        String grupo = "Mód. - Gestão de Compras e Estoque";
        // Basic registers for product, product category, stock location and unit of measure, each
        // with a cadastro and a consulta key.
        addItem("modulo.compras.estoque.cadastro.produto", "(Básico) Cadastro de produto", 1, grupo);
        addItem("modulo.compras.estoque.consulta.produto", "(Básico) Consulta de produto", 1, grupo);
        addItem("modulo.compras.estoque.cadastro.categoria.produto", "(Básico) Cadastro Categoria de produto", 1, grupo);
        addItem("modulo.compras.estoque.consulta.categoria.produto", "(Básico) Consulta Categoria de produto", 1, grupo);
        addItem("modulo.compra.estoque.cadastro.local.estoque", "(Básico) Cadastro Local de Estoque", 1, grupo);
        addItem("modulo.compra.estoque.consulta.local.estoque", "(Básico) Consulta Local de Estoque", 1, grupo);
        addItem("modulo.compra.estoque.cadastro.unidade.medida", "(Básico) Cadastro Unidade de Medida", 1, grupo);
        addItem("modulo.compra.estoque.consulta.unidade.medida", "(Básico) Consulta Unidade de Medida", 1, grupo);
        // Stock control search and new movement come first. The next key is the stock movement
        // register screen.
        addItem("modulo.compras.estoque.pesquisa.controle.estoque", "Controle de Estoque - Pesquisar", 1, grupo);
        addItem("modulo.compra.estoque.nova.movimentacao.estoque", "Controle de Estoque - Nova Movimentação de Estoque", 1, grupo);
        addItem("modulo.compras.cadastro.movimento.estoque", "Cadastro de Movimento de Estoque", 1, grupo);
        addItem("modulo.compras.estoque.pesquisa.solicitacao.material", "Solicitação de Material - Pesquisar Solicitações", 1, grupo);
        addItem("modulo.compras.estoque.pesquisa.solicitacao.material.todos.setores", "Solicitação de Material - Pesquisar Solicitações (Todos os Setores)", 1, grupo);
        addItem("modulo.compras.estoque.nova.solicitacao.material", "Solicitação de Material - Nova Solicitação", 1, grupo);
        addItem("modulo.compras.estoque.visualizar.solicitacao.material", "Solicitação de Material - Visualizar Solicitação", 1, grupo);
        addItem("modulo.compras.estoque.solicitacao.material.adicionar.produto", "Solicitação de Material - Adicionar Produto", 1, grupo);
        addItem("modulo.compras.estoque.solicitacao.material.remover.produto", "Solicitação de Material - Remover Produto", 1, grupo);
        addItem("modulo.compras.estoque.solicitacao.material.aprovar.produto", "Solicitação de Material - Aprovar Produto", 1, grupo);
        addItem("modulo.compras.estoque.solicitacao.material.rejeitar.produto", "Solicitação de Material - Rejeitar Produto", 1, grupo);
        addItem("modulo.compras.estoque.solicitacao.material.editar.comentario", "Solicitação de Material - Editar Comentário", 1, grupo);
        addItem("modulo.compras.estoque.solicitacao.material.salvar.comentario", "Solicitação de Material - Salvar Comentário", 1, grupo);
        addItem("modulo.compras.estoque.solicitacao.material.gerar.solicitacao.compra", "Solicitação de Material - Gerar Solicitação de Compra", 1, grupo);
        // Purchase request keys follow the same pattern as material requests. They add budget
        // approval and rejection, cost-centre and plano-de-conta binding, new budget and receiving
        // products.
        addItem("modulo.compras.estoque.pesquisa.solicitacao.compra", "Solicitação de Compra - Pesquisar Solicitações", 1, grupo);
        addItem("modulo.compras.estoque.pesquisa.solicitacao.compra.todos.setores", "Solicitação de Compra - Pesquisar Solicitações (Todos os Setores)", 1, grupo);
        addItem("modulo.compras.estoque.nova.solicitacao.compra", "Solicitação de Compra - Nova Solicitação", 1, grupo);
        addItem("modulo.compras.estoque.visualizar.solicitacao.compra", "Solicitação de Compra - Visualizar Solicitação", 1, grupo);
        addItem("modulo.compras.estoque.solicitacao.compra.detalhar.produto", "Solicitação de Compra - Adicionar Produto", 1, grupo);
        addItem("modulo.compras.estoque.solicitacao.compra.adicionar.produto", "Solicitação de Compra - Adicionar Produto", 1, grupo);
        addItem("modulo.compras.estoque.solicitacao.compra.remover.produto", "Solicitação de Compra - Remover Produto", 1, grupo);
        addItem("modulo.compras.estoque.solicitacao.compra.aprovar.produto", "Solicitação de Compra - Aprovar Produto", 1, grupo);
        addItem("modulo.compras.estoque.solicitacao.compra.rejeitar.produto", "Solicitação de Compra - Rejeitar Produto", 1, grupo);
        addItem("modulo.compras.estoque.solicitacao.compra.aprovar.orcamento", "Solicitação de Compra - Aprovar Orçamento", 1, grupo);
        addItem("modulo.compras.estoque.solicitacao.compra.rejeitar.orcamento", "Solicitação de Compra - Rejeitar Orçamento", 1, grupo);
        addItem("modulo.compras.estoque.solicitacao.compra.vincular.centro.custo", "Solicitação de Compra - Vincular Centro de Custo", 1, grupo);
        addItem("modulo.compras.estoque.solicitacao.compra.vincular.plano.conta", "Solicitação de Compra - Vincular Plano de Conta", 1, grupo);
        addItem("modulo.compras.estoque.solicitacao.compra.novo.orcamento", "Solicitação de Compra - Novo Orçamento", 1, grupo);
        // cadastro.compra and consulta.compra (two lines down) were already passed by
        // addRepositoryFinanceiroContasAPagar, which runs earlier. These calls come last for both
        // keys, with this group and these labels.
        addItem("cadastro.compra", "Solicitação de Compra - Visualizar Compra", 1, grupo);
        addItem("modulo.compras.estoque.solicitacao.compra.receber.produtos", "Solicitação de Compra - Receber Produtos", 1, grupo);
        addItem("consulta.compra", "Compra - Consultar Compras", 1, grupo);
    }

    /**
     * Adds seven integration permissions: configuration, creating, posting and listing batches,
     * and mapping of plano de conta, bank accounts/cash and cost centres.
     */
    private void addPermissoesGrupoModPrioriRumo() {
        String grupo = "Integração - Priori Rumo";
        addItem("priori.rumo.integracao.configuracoes", "Priori Rumo - Configurações", 1, grupo);
        addItem("priori.rumo.integracao.cadastro.novo.lote", "Priori Rumo - Novo Lote", 1, grupo);
        addItem("priori.rumo.integracao.cadastro.lote", "Priori Rumo - Lançamentos", 1, grupo);
        addItem("priori.rumo.integracao.cadastro.lote.lista", "Priori Rumo - Lista Lotes", 1, grupo);
        // Three mapping keys, one each for plano de conta, bank accounts/cash and cost centres, as
        // the labels show.
        addItem("priori.rumo.integracao.plano.conta", "Priori Rumo - Config. Plano de Conta", 1, grupo);
        addItem("priori.rumo.integracao.agencia.conta", "Priori Rumo - Config. Contas Bancárias/Caixas", 1, grupo);
        addItem("priori.rumo.integracao.centro.custo", "Priori Rumo - Config. Centro de Custos", 1, grupo);
    }

    /**
     * Holds a single item. Its key, editar.valor.item.transacao.administrador, is the only one in
     * the "Super Administrador" group.
     */
    private void addPermissoesGrupoSuperAdministrador() {
        String grupo = "Super Administrador";
        addItem("editar.valor.item.transacao.administrador", "Editar valor do item de transação - Ajustar Inconsistência Transação", 1, grupo);
    }

    /**
     * Contas a pagar permissions under "Financeiro - Contas a Pagar". These cover editing and
     * screens, receipts, employee expenses, payables and receivables by cost centre, cost-centre
     * splits, payment guides and cheques, expense reports, purchases and expense agreements. The
     * name follows an addRepository* pattern, unlike the other builders, but it is called the same
     * way.
     */
    private void addRepositoryFinanceiroContasAPagar() {
        String grupo = "Financeiro - Contas a Pagar";
        addItem("conta.pagar.editar", "Conta a Pagar - Editar", 1, grupo);
        addItem("consulta.pagador", "Conta a Pagar - Pagador - Consulta", 1, grupo);
        addItem("cadastro.conta.pagar", "Conta a Pagar - Tela", 1, grupo);
        addItem("cadastro.conta.pagar.agrupado", "Conta a Pagar - Agrupado", 1, grupo);
        // Attaching, viewing and removing a transaction receipt are separate keys.
        addItem("transacao.comprovante.anexar", "Comprovante - Anexar", 1, grupo);
        addItem("transacao.comprovante.visualizar", "Comprovante - Visualizar", 1, grupo);
        addItem("transacao.comprovante.remover", "Comprovante - Remover", 1, grupo);
        addItem("cadastro.despesas.funcionario", "Despesas Funcionários - Cadastro", 1, grupo);
        addItem("pesquisa.transacao.despesas", "Controle de Contas a Pagar", 1, grupo);
        // The contas.receber.centro.custo key is registered in this contas-a-pagar group, next to
        // its contas.pagar counterpart.
        addItem("pesquisa.transacao.contas.pagar.centro.custo", "Contas a Pagar / Centro de Custo", 1, grupo);
        addItem("pesquisa.transacao.contas.receber.centro.custo", "Contas a Receber / Centro de Custo", 1, grupo);
        addItem("pesquisa.movimentacao.financeira", "Movimentação Financeira", 1, grupo);
        // The rateio.* keys: adding and removing a cost centre, adding and removing a split, the
        // cost-centre split register, its report and its control screen.
        addItem("rateio.adicionar.centro.custo", "Rateio - Adicionar centro de custo", 1, grupo);
        addItem("rateio.adicionar", "Rateio - Adicionar rateio", 1, grupo);
        addItem("rateio.centro.custo.cadastro", "Rateio - Centro de Custo - Cadastro", 1, grupo);
        addItem("rateio.relatorio", "Rateio - Relatório de rateios de centros de custo/plano de conta", 1, grupo);
        addItem("rateio.remover.centro.custo", "Rateio - Remover centro de custo", 1, grupo);
        addItem("rateio.remover", "Rateio - Remover rateio", 1, grupo);
        addItem("rateio.centro.custo.controle", "Rateios de Centro de Custo - Controle", 1, grupo);
        addItem("cadastro.guia.pagamento", "Guia de Pagamento - Cadastro", 1, grupo);
        // Cheque keys for payables: registering a cheque book or new cheque, and editing the
        // cheque value on a payable.
        addItem("cheque.cadastro.talao.cheque", "Cheque - Cadastro de Talão de Cheque/Novo Cheque", 1, grupo);
        addItem("cheque.conta.pagar.editar.valor.cheque", "Cheque - Conta a Pagar - Editar o valor do Cheque", 1, grupo);
        addItem("relatorio.despesas.plano.conta", "Relatório - F75 - Despesas por Plano de Conta", 1, grupo);
        addItem("relatorio.despesas.funcionario.setor", "Relatório de Despesas Departamento Pessoal/Setor", 1, grupo);
        // Purchase keys. cadastro.compra and consulta.compra are passed again later by
        // addPermissoesGrupoComprasEstoque. cadastra.compra is a separate key from
        // cadastro.compra.
        addItem("cadastro.compra", "Gestão de Compras - Cadastro", 1, grupo);
        addItem("cadastra.compra", "Gestão de Compras - Cadastrar Nova Compra", 1, grupo);
        addItem("consulta.compra", "Gestão de Compras - Cadastro", 1, grupo);
        addItem("cancelar.compra", "Gestão de Compras - Cancelar compra", 1, grupo);
        addItem("compra.visualizar", "Gestão de Compras - Visualizar dados da compra", 1, grupo);
        // The acordo.financeiro.despesa keys cover expense-side agreements. The receivable-side
        // acordo.financeiro keys are in addPermissoesGrupoGestaoCobranca.
        addItem("cadastro.dados.acordo.financeiro.despesa", "Acordo Financeiro Despesa - Cadastrar dados do acordo", 1, grupo);
        addItem("cancelar.acordo.financeiro.despesa", "Acordo Financeiro Despesa - Cancelar acordo", 1, grupo);
        addItem("visualizar.acordo.financeiro.despesa", "Acordo Financeiro Despesa - Visualizar dados do acordo", 1, grupo);
        addItem("consulta.acordo.financeiro.despesa", "Acordo Financeiro Despesa - Financeiro Individual - Acordos Realizados", 1, grupo);
    }

    /**
     * The broadest general group, "Financeiro - Gestão Geral". It covers cost centres, plano de
     * conta, bank agencies and accounts, cash operations, cash flow, account groups, charts,
     * transfers, DRE, blocking rules, card gateways, salesperson commission, budgets, fee
     * adjustments and the accounting setting. It runs third, after both contas builders.
     */
    private void addPermissoesGrupoGestaoGeral() {
        String grupo = "Financeiro - Gestão Geral";
        // centro.custo.consulta and pesquisa.saldos.caixa (three lines down) were first passed by
        // the contas-a-receber builder. These calls are the later ones and carry this group.
        addItem("centro.custo.consulta", "Centro de Custo - Consultar", 1, grupo);
        addItem("cadastro.conta.email", "Contas de E-mail", 1, grupo);
        addItem("cadastro.usuario.agencia.conta", "Cadastro de Usuário - Liberação de Contas", 1, grupo);
        addItem("pesquisa.saldos.caixa", "Caixa - Consulta Saldos Caixa", 1, grupo);
        // The centro.custo.* keys: add, activate, register, control, edit, report and deactivate.
        addItem("centro.custo.adicionar", "Centro de Custo - Adicionar", 1, grupo);
        addItem("centro.custo.ativar", "Centro de Custo - Ativar", 1, grupo);
        addItem("centro.custo.cadastro", "Centro de Custo - Cadastro", 1, grupo);
        addItem("centro.custo.controle", "Centro de Custo - Controle de Centros de Custo", 1, grupo);
        addItem("centro.custo.editar", "Centro de Custo - Editar", 1, grupo);
        addItem("centro.custo.relatorio", "Centro de Custo - Emitir Relatório", 1, grupo);
        addItem("centro.custo.inativar", "Centro de Custo - Inativar", 1, grupo);
        // The plano.conta.* keys mirror the centro.custo.* ones, with remover in place of
        // ativar/inativar. cadastro.plano.conta is a separate key registered alongside them.
        addItem("plano.conta.adicionar", "Plano de Conta - Adicionar", 1, grupo);
        addItem("plano.conta.cadastro", "Plano de Conta - Cadastro", 1, grupo);
        addItem("cadastro.plano.conta", "Plano de Conta - Cadastro de Planos de Conta", 1, grupo);
        addItem("plano.conta.controle", "Plano de Conta - Controle de Planos de Conta", 1, grupo);
        addItem("plano.conta.editar", "Plano de Conta - Editar", 1, grupo);
        addItem("plano.conta.relatorio", "Plano de Conta - Emitir Relatório", 1, grupo);
        addItem("plano.conta.remover", "Plano de Conta - Remover", 1, grupo);
        // Per its long label, this key lets a user add a discount beyond the allowed amount
        // without further authorization. The label states the allowed discount as encargos minus
        // descontos.
        addItem("realizar.desconto.acima.permitido", "Recebimento - Permissão para adicionar desconto acima do permitido. Quando estiver desmarcado, ao realizar baixa de documento e informar um valor de desconto superior ao valor dos encargos, será solicitado um usuário e senha com permissão para liberação do desconto (Encargos - Descontos = valor do desconto permitido)", 1, grupo);
        // Agency and account keys for bank accounts. Agencies have add, edit, remove and a screen.
        // Accounts have add, lookup, register, edit and remove. The bank has a lookup and a
        // screen.
        addItem("adicionar.agencia", "Contas Bancárias - Agência - Adicionar", 1, grupo);
        addItem("editar.agencia", "Contas Bancárias - Agência - Editar", 1, grupo);
        addItem("remover.agencia", "Contas Bancárias - Agência - Remover", 1, grupo);
        addItem("cadastro.agencia", "Contas Bancárias - Agência - Tela", 1, grupo);
        addItem("consulta.banco", "Contas Bancárias - Banco - Consulta", 1, grupo);
        addItem("adicionar.agencia.conta", "Contas Bancárias - Conta - Adicionar", 1, grupo);
        addItem("consulta.agencia.conta", "Contas Bancárias - Conta - Consulta", 1, grupo);
        addItem("cadastro.agencia.conta", "Contas Bancárias - Conta - Adicionar", 1, grupo);
        addItem("editar.agencia.conta", "Contas Bancárias - Conta - Editar", 1, grupo);
        addItem("remover.agencia.conta", "Contas Bancárias - Conta - Remover", 1, grupo);
        addItem("cadastro.banco", "Contas Bancárias - Tela", 1, grupo);
        addItem("cadastro.tipo.recebimento", "Tipo de Recebimento - Cadastro", 1, grupo);
        // Cash keys: opening, closing lookup, liquidation dates, two closing screens (one labelled
        // 2.0), the close action, open/close history, the cash report, cheque and cash transfers
        // and cheque debt restoration.
        addItem("abrir.caixa", "Caixa - Abrir Caixa", 1, grupo);
        addItem("consulta.fechamento.caixa", "Caixa - Consulta Fechamentos", 1, grupo);
        addItem("cadastro.data.liquidacao.recebimento", "Caixa - Datas de Liquidação", 1, grupo);
        addItem("cadastro.fechamento.caixa", "Caixa - Fechamento de Caixa", 1, grupo);
        addItem("cadastro.fechamento.caixa2", "Caixa - Fechamento de Caixa 2.0", 1, grupo);
        addItem("cadastro.fechamento.caixa.fechar.caixa", "Caixa - Fechar Caixa", 1, grupo);
        addItem("cadastro.fechamento.historico.abertura.fechamento", "Caixa - Consulta do histórico de aberturas e fechamentos de conta caixa", 1, grupo);
        addItem("relatorio.caixa.essei", "Caixa - Relatório de Caixa", 1, grupo);
        addItem("transferencia.cheque.caixa", "Caixa - Transferências em Cheques", 1, grupo);
        addItem("transferencia.dinheiro.caixa", "Caixa - Transferências em Dinheiro", 1, grupo);
        addItem("reestabelecimento.cheque.caixa", "Caixa - Reestabelecimento de Dívida de Cheque", 1, grupo);
        // Operational cash flow, then projected cash flow analysis and chart.
        addItem("fluxo.caixa", "Fluxo de Caixa - Operacional", 1, grupo);
        addItem("analise.fluxo.caixa.projetado", "Fluxo de Caixa Projetado - Análise", 1, grupo);
        addItem("grafico.fluxo.caixa.projetado", "Fluxo de Caixa Projetado - Gráfico", 1, grupo);
        addItem("gestao.conferencia.movimento", "Conferência de movimentos contábeis", 1, grupo);
        // Account-group and accounting-group register and lookup, followed by the annual
        // delinquency balance lookup and register.
        addItem("grupo.contas.cadastro", "Grupo de Contas - Demonstrativo - Cadastro", 1, grupo);
        addItem("grupo.contas.consultar", "Grupo de Contas - Consultar", 1, grupo);
        addItem("grupo.contabil.consultar", "Grupo de Contábil - Consultar", 1, grupo);
        addItem("grupo.contabil.cadastro", "Grupo de Contábil - Cadastro", 1, grupo);
        addItem("saldo.inadimplencia.anual.consultar", "Saldo de Inadimplência Anual - Consultar", 1, grupo);
        addItem("saldo.inadimplencia.anual.cadastrar", "Saldo de Inadimplência Anual - Cadastrar", 1, grupo);
        // Three monthly charts and the projection register. cadastro.projecao lands here in
        // "Financeiro - Gestão Geral", while the other projection keys are added by getRepository
        // under "Gestão".
        addItem("grafico.faturamento.mensal", "Gráfico de Faturamento Mensal", 1, grupo);
        addItem("grafico.lucratividade.mensal", "Gráfico de Lucratividade Mensal", 1, grupo);
        addItem("grafico.receitas.despesas.mensal", "Gráfico de Receitas x Despesas Mensal", 1, grupo);
        addItem("cadastro.projecao", "Projeção Financeira - Cadastro", 1, grupo);
        // The transfer keys: comprovante and report buttons, editing the source account, date and
        // value, the remove and save buttons, the screen and validating pending transfers.
        addItem("transferencia.emitir.comprovante", "Transferências - Emitir Comprovante - Botão", 1, grupo);
        addItem("transferencia.emitir.relatorio", "Transferências - Emitir Relatório - Botão", 1, grupo);
        addItem("transferencia.editar.conta.origem", "Transferências - Permitir editar a conta de origem", 1, grupo);
        addItem("transferencia.editar.data.transferencia", "Transferências - Permitir editar a data da tranferência", 1, grupo);
        addItem("transferencia.editar.valor.transferido", "Transferências - Permitir editar o valor a ser transferido", 1, grupo);
        addItem("remover.transferencia", "Transferências - Remover - Botão", 1, grupo);
        addItem("salvar.transferencia", "Transferências - Salvar - Botão", 1, grupo);
        addItem("cadastro.transferencia", "Transferências - Tela", 1, grupo);
        addItem("transferencia.validar.pendentes", "Transferências - Validar Transferências Pendentes - Botão", 1, grupo);
        // DRE keys. demonstrativo.resultados is passed again by
        // addPermissoesGrupoConsolidacaoFinanceira, which runs later, with a different label and
        // group.
        addItem("dre.gerencial", "DRE - Gerencial", 1, grupo);
        addItem("dre.caixa", "DRE - Caixa", 1, grupo);
        addItem("dre.centro.custo", "DRE - Gerencial - Centro de custo", 1, grupo);
        addItem("demonstrativo.resultados", "DRE - Gerencial - Demonstrativo de resultados", 1, grupo);
        addItem("analise.financeira.receitas", "Analise Financeira - Receitas", 1, grupo);
        // Blocking rules, each a key of its own: cancelling agreement installments, cancelling
        // protested installments, and marking or unmarking protested installments.
        addItem("bloquear.cancelamento.parcela.acordo", "Bloquear Cancelamento de Parcela de Acordo ", 1, grupo);
        addItem("bloquear.cancelamento.parcela.protestada", "Parcela Protestada - Bloquear Cancelamento", 1, grupo);
        addItem("bloquear.desmarcar.parcela.protestada", "Parcela Protestada - Bloquear Marcar/Desmarcar", 1, grupo);
        // Card gateway register, lookup and remove, then installment-plan register, edit and
        // remove.
        addItem("cartao.credito.gateway.cadastro", "Cartão de Crédito - Cadastrar gateways de pagamento", 1, grupo);
        addItem("cartao.credito.gateway.consulta", "Cartão de Crédito - Consultar gateways de pagamento", 1, grupo);
        addItem("cartao.credito.gateway.remover", "Cartão de Crédito - Remover gateways de pagamento", 1, grupo);
        addItem("cartao.credito.gateway.parcelamento.cadastro", "Cartão de Crédito / Parcelamento - Cadastrar parcela", 1, grupo);
        addItem("cartao.credito.gateway.parcelamento.editar", "Cartão de Crédito / Parcelamento - Editar parcela", 1, grupo);
        addItem("cartao.credito.gateway.parcelamento.remover", "Cartão de Crédito / Parcelamento - Remover parcela", 1, grupo);
        // The salesperson commission keys: configuring commission, registering a percentage per
        // plano de contas, adding and removing plano de contas in that setup, and a new commission
        // movement.
        addItem("vendedor.configurar.comissao", "Vendedor - Configurar comissão", 1, grupo);
        addItem("cadastrar.percentual.comissao.vendedor.plano.conta", "Vendedor - Cadastrar Percentual de Comissão por Plano de Contas", 1, grupo);
        addItem("vendedor.comissao.adicionar.plano.conta", "Vendedor - Configuração de Percentual de Comissão por Plano de Contas - Adicionar Plano de Contas", 1, grupo);
        addItem("vendedor.comissao.remover.plano.conta", "Vendedor - Configuração de Percentual de Comissão por Plano de Contas - Remover Plano de Contas", 1, grupo);
        addItem("controle.comissao.vendedores.novo.movimento", "Vendedor - Comissão de Vendedores - Novo Movimento", 1, grupo);
        // The three orcamento keys on this and the next two lines are passed again below with the
        // same label and group. The plano-de-conta budget keys sit between the two runs.
        addItem("orcamento.controle", "Orcamento - Controle de Orçamentos", 1, grupo);
        addItem("orcamento.cadastro", "Orcamento - Cadastrar Orçamento", 1, grupo);
        addItem("orcamento.consulta", "Orcamento - Consultar Orçamentos", 1, grupo);
        addItem("orcamento.conta.consulta", "Orcamento Conta - Consultar Orçamento Conta", 1, grupo);
        addItem("orcamento.conta.cadastro", "Orcamento Conta - Cadastrar Orçamento Conta", 1, grupo);
        addItem("orcamento.conta.calculada.cadastro", "Orcamento Conta Calculada - Cadastrar Orçamento Conta Calculada", 1, grupo);
        // Repeats orcamento.controle, orcamento.cadastro and orcamento.consulta with arguments
        // identical to the first run, so the registered label and group for these keys are the
        // same either way.
        addItem("orcamento.controle", "Orcamento - Controle de Orçamentos", 1, grupo);
        addItem("orcamento.cadastro", "Orcamento - Cadastrar Orçamento", 1, grupo);
        addItem("orcamento.consulta", "Orcamento - Consultar Orçamentos", 1, grupo);
        // The reajuste.mensalidade.* keys cover the control screen, register, edit, delete, copy,
        // applying an adjustment to fees and removing an applied adjustment.
        addItem("reajuste.mensalidade.controle.geral", "Reajuste de Mensalidades - Tela de controle geral", 1, grupo);
        addItem("reajuste.mensalidade.cadastrar.reajuste", "Reajuste de Mensalidades - Cadastrar novo reajuste de mensalidade", 1, grupo);
        addItem("reajuste.mensalidade.editar.reajuste", "Reajuste de Mensalidades - Editar reajuste de mensalidade", 1, grupo);
        addItem("reajuste.mensalidade.excluir.reajuste", "Reajuste de Mensalidades - Excluir reajuste de mensalidade", 1, grupo);
        addItem("reajuste.mensalidade.copiar.reajuste", "Reajuste de Mensalidades - Criar cópia de um reajuste de mensalidade", 1, grupo);
        addItem("reajuste.mensalidade.aplicar.reajuste", "Reajuste de Mensalidades - Aplicar reajuste nas mensalidades", 1, grupo);
        addItem("reajuste.mensalidade.remover.reajuste.aplicado", "Reajuste de Mensalidades - Remover reajuste aplicado nas mensalidades", 1, grupo);
        // The general accounting-integration setting sits in this group. The other
        // contabil.integracao.* keys are in addPermissoesGrupoIntegracaoContabil.
        addItem("configuracao.geral.contabil", "Integração Contábil - Configuração Geral Contábil", 1, grupo);
    }

    /**
     * Collection permissions under "Financeiro - Gestão de Cobrança". These cover financial
     * agreements and their types, debt instruments, offers, fees and limits, the cobranças tab on
     * the individual screen, and allocating debtors to collection companies.
     */
    private void addPermissoesGrupoGestaoCobranca() {
        String grupo = "Financeiro - Gestão de Cobrança";
        // The acordo.financeiro keys cover changing the agreement user, registering agreement
        // data, agreement types, cancelling, viewing, offers and fees. One key blocks
        // renegotiation and another makes the agreement type mandatory.
        addItem("acordo.financeiro.alterar.usuario.acordo", "Acordo Financeiro - Alterar Usuário Acordo", 1, grupo);
        addItem("cadastro.dados.acordo.financeiro", "Acordo Financeiro - Cadastrar dados do acordo", 1, grupo);
        addItem("tipo.acordo.financeiro.cadastro", "Acordo Financeiro - Cadastro de Tipos de Acordos Financeiros", 1, grupo);
        addItem("cancelar.acordo.financeiro", "Acordo Financeiro - Cancelar acordo", 1, grupo);
        addItem("tipo.acordo.financeiro.consulta", "Acordo Financeiro - Consulta de Tipos de Acordos Financeiros", 1, grupo);
        addItem("instrumento.confissao.divida", "Acordo Financeiro - Instrumento de confissão de dívida", 1, grupo);
        addItem("termo.renegociacao.titulo", "Acordo Financeiro - Termo de Renegociação de Títulos", 1, grupo);
        addItem("visualizar.acordo.financeiro", "Acordo Financeiro - Visualizar dados do acordo", 1, grupo);
        addItem("modulo.oferta.acordo.financeiro", "Acordo Financeiro - Oferta de Acordo Financeiro", 1, grupo);
        addItem("consulta.honorario.acordo.financeiro", "Acordo Financeiro - Honorário", 1, grupo);
        addItem("cadastro.honorario.conta.pagar", "Acordo Financeiro - Honorário - Conta Pagar", 1, grupo);
        addItem("pesquisa.transacao.acordo.financeiro", "Acordo Financeiro - Controle de Transações de acordos", 1, grupo);
        addItem("bloquear.renegociacao.acordo.financeiro", "Acordo Financeiro - Bloquear Renegociação de acordos", 1, grupo);
        addItem("acordo.financeiro.obrigatorio.informar.tipo.acordo", "Acordo Financeiro - Obrigatório informar o tipo do acordo financeiro", 1, grupo);
        // Per its label, this key covers the limits for fees, discounts and charges applied in
        // agreements, kept with the collection company register.
        addItem("cadastro.empresa.cobranca.config.limite", "Acordo Financeiro - Cadastro de Limites para Honorários, Descontos e Encargos", 1, grupo);
        // Keys for the individual financial screen: adding a cobrança, the cobranças screen, the
        // agreement button, past agreements, registering an agreement and adding installments.
        // Another key hides the cobranças tab.
        addItem("adicionar.cobranca.financeiro.aluno", "Financeiro Individual - Cobranças - Adicionar", 1, grupo);
        addItem("cadastro.cobranca.contato.pagador", "Financeiro Individual - Cobranças - Tela", 1, grupo);
        addItem("financeiro.transacao.acordo.financeiro", "Financeiro Individual - Acordo Financeiro - Botão", 1, grupo);
        addItem("consulta.acordo.financeiro", "Financeiro Individual - Acordo Financeiro - Acordos Realizados", 1, grupo);
        addItem("cadastro.dados.acordo", "Financeiro Individual - Acordo Financeiro - Cadastrar", 1, grupo);
        addItem("gerar.novas.parcelas.acordo", "Financeiro Individual - Acordo Financeiro - Adicionar parcelas", 1, grupo);
        addItem("financeiro.individual.ocultar.aba.cobrancas", "Financeiro Individual - Ocultar aba de cobranças", 1, grupo);
        // Allocating and de-allocating debtors to a collection company. The per-company debtor
        // control and the removal of a binding follow.
        addItem("financeiro.inadimplente.vincular.empresa.cobranca", "Controle de Inadimplentes - Alocar devedores para empresa de cobrança", 1, grupo);
        addItem("financeiro.inadimplente.desvincular.empresa.cobranca", "Controle de Inadimplentes - Desalocar devedores de empresa de cobrança", 1, grupo);
        addItem("financeiro.cobranca.controle.devedores.empresa.cobranca", "Cobrança - Controle de Devedores por Empresa de Cobrança", 1, grupo);
        addItem("financeiro.cobranca.controle.devedores.remover.vinculo", "Cobrança - Controle de Devedores por Empresa de Cobrança - Remover Vínculo", 1, grupo);
    }

    /**
     * Nine consolidation permissions under "Financeiro - Consolidação Financeira": audit,
     * reconciliation, DRE, free-tuition reports and settings, and the consolidation screen with
     * its open and processing actions.
     */
    private void addPermissoesGrupoConsolidacaoFinanceira() {
        String grupo = "Financeiro - Consolidação Financeira";
        addItem("consolidacao.auditoria.financeira", "Auditoria Financeira de Valores", 1, grupo);
        addItem("cadastro.conciliacao.financeira", "Conciliação Financeira", 1, grupo);
        // This key was passed earlier by addPermissoesGrupoGestaoGeral with the label "DRE -
        // Gerencial - Demonstrativo de resultados". This later call carries this label and group.
        addItem("demonstrativo.resultados", "DRE - Demonstrativo de Resultados", 1, grupo);
        addItem("relatorio.financeiro.gratuidades.convenios", "Relatório - Gratuidades - Convênios", 1, grupo);
        addItem("relatorio.financeiro.gratuidades.convenios.curso", "Relatório - Gratuidades - Convênios Agrupados por Curso", 1, grupo);
        addItem("configuracao.gratuidades", "Configurações de Gratuidades", 1, grupo);
        addItem("cadastro.consolidacao.financeira", "Consolidação Financeira", 1, grupo);
        // Opening a consolidation and processing its data are separate keys from the consolidation
        // screen key on the line above.
        addItem("consolidacao.financeira.abrir.consolidacao", "Consolidação Financeira - Abrir Consolidação", 1, grupo);
        addItem("consolidacao.financeira.processar.dados", "Consolidação Financeira - Processamento de Dados", 1, grupo);
    }

    /**
     * Administrative payment setup under "Financeiro - Super Permissões". It covers receipt
     * methods and their bank instructions, borderô, card conciliation and credit-card operations,
     * recurrence, boleto credit split, boleto gateway accounts, the new-cedente wizard and pix
     * gateway account editing.
     */
    private void addPermissoesGrupoFinanceiroSuperPermissoes() {
        String grupo = "Financeiro - Super Permissões";
        addItem("adicionar.metodo.recebimento.instrucao", "Método de Recebimento - Instruções Bancárias - Adicionar", 1, grupo);
        addItem("remover.metodo.recebimento.instrucao", "Método de Recebimento - Instruções Bancárias - Remover", 1, grupo);
        addItem("cadastro.metodo.recebimento", "Método de Recebimento - Tela", 1, grupo);
        // Per its label, this key covers setting the classes used to compute the bank's nosso
        // número and check digit for a receipt method.
        addItem("informa.classes.metodo.recebimento", "Método recebimento - Info. Classes para calculo de Nosso número e DV", 1, grupo);
        addItem("metodo.recebimento.integracao.nexxera", "Método de Recebimento - Configurações da Integração com o Nexxera", 1, grupo);
        addItem("cadastro.bordero", "Borderô - Cadastro", 1, grupo);
        addItem("consulta.bordero", "Borderô - Consulta", 1, grupo);
        // Card conciliation keys: cancelling it, the card control screen, editing installment
        // values, the report, performing conciliation and removing a card installment.
        addItem("cartao.cancelar.conciliacao", "Cartão - Cancelar Conciliação", 1, grupo);
        addItem("pesquisa.cartao", "Cartão - Controle de Recebimento/Pagamentos via Cartão", 1, grupo);
        addItem("pesquisa.cartao.editar.valores", "Cartão - Editar Valores Parcela", 1, grupo);
        addItem("cartao.emitir.relatorio", "Cartão - Emitir Relatório", 1, grupo);
        addItem("cartao.realizar.conciliacao", "Cartão - Realizar Conciliação", 1, grupo);
        addItem("cartao.remover.recebimento.cartao", "Cartão - Remover Parcela", 1, grupo);
        // The cartao.credito.* keys cover voiding, rescheduling, the payment control, creating a
        // recurrence, payment data, forcing confirmation, cancelling, changing status and entering
        // the payment code.
        addItem("cartao.credito.anular.pagamento", "Cartão de Crédito - Anular Pagamento", 1, grupo);
        addItem("cartao.credito.reprogramar.pagamento", "Cartão de Crédito - Reprogramar Pagamento", 1, grupo);
        addItem("cartao.credito.controle.pagamentos", "Cartão de Crédito - Controle de Pagamentos", 1, grupo);
        addItem("cartao.credito.criar.recorrencia", "Cartão de Crédito - Criar Recorrência", 1, grupo);
        addItem("cartao.credito.dados.pagamentos", "Cartão de Crédito - Dados dos Pagamentos", 1, grupo);
        addItem("cartao.credito.forcar.confirmacao", "Cartão de Crédito - Forçar Confirmação", 1, grupo);
        addItem("cartao.credito.cancelar.pagamento", "Cartão de Crédito - Cancelar Pagamento", 1, grupo);
        addItem("cartao.credito.alterar.status", "Cartão de Crédito - Alterar Status", 1, grupo);
        addItem("cartao.credito.informar.codigo.pagamento", "Cartão de Crédito - Informar Código de Pagamento (tid)", 1, grupo);
        addItem("recorrencia.consultar.dados", "Recorrência - Consultar", 1, grupo);
        addItem("recorrencia.alterar.dados.status", "Recorrência - Alterar Status", 1, grupo);
        // Boleto credit split: register, with add, edit and remove of accounts, then lookup and
        // binding splits to boletos in a remittance.
        addItem("cadastro.boleto.rateio", "Rateio de Credito Boleto - Cadastro", 1, grupo);
        addItem("cadastro.boleto.rateio.adicionar.conta", "Rateio de Credito Boleto - Cadastro - Adicionar", 1, grupo);
        addItem("cadastro.boleto.rateio.editar.conta", "Rateio de Credito Boleto - Cadastro - Editar", 1, grupo);
        addItem("cadastro.boleto.rateio.remover.conta", "Rateio de Credito Boleto - Cadastro - Remover", 1, grupo);
        addItem("consulta.boleto.rateio", "Rateio de Credito Boleto - Consulta", 1, grupo);
        addItem("cadastro.remessa.rateio.boleto", "Rateio de Credito Boleto - Remessa - Vincular Rateio aos Boletos", 1, grupo);
        // These boleto.gateway.* account keys belong to "Financeiro - Super Permissões". The
        // consulta/forcar/imprimir boleto.gateway.* keys belong to "Mód. - Boleto Gateway", so one
        // prefix spans two groups.
        addItem("boleto.gateway.cadastro", "Boleto Gateway - Cadastro", 1, grupo);
        addItem("boleto.gateway.editar.conta.repasse", "Boleto Gateway - Editar conta de repasse", 1, grupo);
        addItem("boleto.gateway.editar.dados.cadastrais", "Boleto Gateway - Editar dados cadastrais", 1, grupo);
        addItem("boleto.gateway.credenciar.conta", "Boleto Gateway - Credenciar Conta", 1, grupo);
        addItem("boleto.gateway.cadastrar.conta", "Boleto Gateway - Cadastrar Conta", 1, grupo);
        addItem("boleto.gateway.remover.conta", "Boleto Gateway - Remover Conta", 1, grupo);
        addItem("boleto.gateway.editar.conta", "Boleto Gateway - Editar Conta", 1, grupo);
        addItem("boleto.gateway.habilitar.transferencia.automatica", "Boleto Gateway - Habilitar/Desabilitar a transferência automática dos saldos da conta", 1, grupo);
        // Two ways of creating a cedente for a receipt method, each with its own key: the wizard
        // and manual registration.
        addItem("wizard.boleto.cadastro.novo.cedente", "Método de Recebimento - Wizard de Boletos - Cadastro de Novo Cedente", 1, grupo);
        addItem("cadastro.metodo.recebimento.manual", "Método de Recebimento - Cadastro de Novo Cedente Manualmente", 1, grupo);
        addItem("pix.gateway.editar.conta", "Pix GateWay - Editar Conta", 1, grupo);
        // The last two keys of this group cover generating a boleto QR code and processing
        // receipts for one gateway account type.
        addItem("boleto.gateway.editar.qrcode.boleto.pjbank", "Boleto Gateway - Gerar QRCode Boleto PJ Bank", 1, grupo);
        addItem("boleto.gateway.processar.recebimentos.pjbank", "Boleto Gateway - Processar Recebimentos PJBank", 1, grupo);
    }

    /**
     * Six integration permissions under "Integração - Cordilheira": plano de conta, accounts/cash,
     * suppliers, accounting conversion, revenue processing and accounting account.
     */
    private void addPermissoesGrupoIntegracaoCordilheira() {
        String grupo = "Integração - Cordilheira";
        addItem("cordilheira.integracao.plano.conta", "Cordilheira - Integração - Planos de Conta", 1, grupo);
        addItem("cordilheira.integracao.agencia.conta", "Cordilheira - Integração - Contas/Caixas", 1, grupo);

        // The blank line above is layout only. The four calls below go into the same group as the
        // two above.
        addItem("cordilheira.integracao.fornecedor", "Cordilheira - Integração - Fornecedores", 1, grupo);
        addItem("cordilheira.integracao.conversao.contabil", "Cordilheira - Integração - Conversão Contábil", 1, grupo);
        addItem("cordilheira.integracao.processar.receitas", "Cordilheira - Integração - Processar Receitas", 1, grupo);
        addItem("cordilheira.integracao.conta.contabil", "Cordilheira - Integração - Conta Contábil", 1, grupo);
    }

    /**
     * Eight accounting-integration permissions under "Integração - Contábil". They follow the same
     * pattern as the previous group with a contabil. prefix, plus separate expense processing and
     * account parametrization keys.
     */
    private void addPermissoesGrupoIntegracaoContabil() {
        String grupo = "Integração - Contábil";
        addItem("contabil.integracao.plano.conta", "Contábil - Integração - Planos de Conta", 1, grupo);
        addItem("contabil.integracao.agencia.conta", "Contábil - Integração - Contas/Caixas", 1, grupo);
        addItem("contabil.integracao.fornecedor", "Contábil - Integração - Fornecedores", 1, grupo);
        addItem("contabil.integracao.conversao.contabil", "Contábil - Integração - Conversão Contábil", 1, grupo);
        // Revenue and expense processing are separate keys here, and the revenue key is
        // contabil.integracao.receitas, not a processar.receitas form.
        addItem("contabil.integracao.receitas", "Contábil - Integração - Processar Receitas", 1, grupo);
        addItem("contabil.integracao.despesas", "Contábil - Integração - Processar Despesas", 1, grupo);
        addItem("contabil.integracao.conta.contabil", "Contábil - Integração - Conta Contábil", 1, grupo);
        addItem("contabil.integracao.parametrizacao", "Contábil - Integração - Parametrização de Contas", 1, grupo);
    }

    /**
     * Eight integration permissions under "Integração - Prosoft": a general access key,
     * configuration, accounts/cash, plano de conta, suppliers, and processing of expenses, revenue
     * and transfers.
     */
    private void addPermissoesGrupoIntegracaoProsoft() {
        String grupo = "Integração - Prosoft";
        addItem("prosoft.integracao", "Prosoft - Integração", 1, grupo);
        addItem("prosoft.integracao.configuracoes", "Prosoft - Integração - Configurações", 1, grupo);
        addItem("prosoft.integracao.agencia.conta", "Prosoft - Integração - Caixas/Contas Bancárias", 1, grupo);
        addItem("prosoft.integracao.plano.conta", "Prosoft - Integração -  Planos de Conta", 1, grupo);
        addItem("prosoft.integracao.fornecedor", "Prosoft - Integração -  Fornecedores", 1, grupo);
        addItem("prosoft.integracao.processar.despesas", "Prosoft - Integração -  Processar Despesas", 1, grupo);
        addItem("prosoft.integracao.processar.receitas", "Prosoft - Integração -  Processar Receitas", 1, grupo);
        // The key reads cadastro.transferencia while its label says transfer processing. The key
        // string is what is passed to addItem.
        addItem("prosoft.integracao.cadastro.transferencia", "Prosoft - Integração -  Processar Transferencias", 1, grupo);
    }

    /**
     * Ten integration permissions under "Integração - Dynamics", added by the last builder called.
     * They cover desktop menu access, basic field setup, DE-PARA parameter register and delete,
     * syncing payers, sales orders and receipts, generating and deleting sales orders, and a
     * fiscal date on payment plans.
     */
    private void addPermissoesGrupoDynamics() {
        String grupo = "Integração - Dynamics";
        // The desktop menu access key leads the group. Its label ends in a trailing space, kept as
        // written.
        addItem("modulo.dynamics.menu.acesso.desktop", "Desktop - Acesso ao modulo dynamics ", 1, grupo);
        addItem("cadastro.configuracao.dynamics", "Configurações de campos básicos", 1, grupo);
        addItem("cadastro.parametro.dynamics", "Dynamics - Cadastro de configurações DE - PARA ", 1, grupo);
        addItem("deletar.parametro.dynamics", "Dynamics - Deletar a configuração DE - PARA", 1, grupo);
        // The three sincronizar.*.dynamics keys are separate permissions for payers, sales orders
        // and receipts.
        addItem("sincronizar.pagador.dynamics", "Dynamics - Sincronizar os pagadores", 1, grupo);
        addItem("sincronizar.ordem.venda.dynamics", "Dynamics - Sincronizar ordem de venda", 1, grupo);
        addItem("sincronizar.recebimento.dynamics", "Dynamics - Sincronizar recebimento", 1, grupo);
        // Generating and deleting a sales order use their own keys, apart from syncing it.
        addItem("gerar.ordem.venda.dynamics", "Dynamics - Gerar a ordem de venda", 1, grupo);
        addItem("excluir.ordem.venda.dynamics", "Dynamics - Excluir a ordem de venda", 1, grupo);
        // Per its label, this key covers registering a fiscal date on the payment plan. It is the
        // last addItem call made on the getRepositoryFinanceiro path.
        addItem("dynamics.plano.pagamento", "Dynamics - Cadastro de Data Fiscal no Plano de Pagamento", 1, grupo);
    }
}
