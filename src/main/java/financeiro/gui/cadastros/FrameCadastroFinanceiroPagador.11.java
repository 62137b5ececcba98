package financeiro.gui.cadastros;
import base.beansutils.GenericListener;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.reports.ReportsPrinter;
import base.persistencia.tables.financeiro.IPagador;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.util.ArrayUtils;
import base.util.StringUtil;
import base.util.validate.Validate;
import financeiro.config.FinanceiroPerfil;
import financeiro.gui.lov.PagadorLov;
import financeiro.manager.BoletoManager;
import financeiro.manager.TransacaoManager;
import financeiro.manager.TransacaoResumoInadimplenteManager;
import financeiro.manager.impl.TransacaoManagerImpl;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoBoleto;
import financeiro.persistencia.tables.TransacaoRecebimento;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jdaap.beans.ITelaManager;
import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TableModelBase;
import jdaap.gui.constructor.TelaController;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.reports.IFrameParametros;
import swa.persistency.exceptions.GenericException;

/**
 * Cadastro screen for a payer's installments, boletos and receipts, guarded by the
 * "cadastro.financeiro.pagador" form permission. As IFrameParametros it supplies the report
 * parameters built from the selected payer and rows.
 */
@Permissao(type = "FORM", value = "cadastro.financeiro.pagador")
public class FrameCadastroFinanceiroPagador extends AbstractFrameCadastro implements GenericListener, IFrameParametros {

    protected TransacaoManager trxManager;

    protected TableBase tbBoletos;

    protected TableBase tbParcelas;
    protected TableBase tbRecebimentos;
    protected PagadorLov lovPagador;
    protected Check tfOcultarReembolsoConvenio;

    @Override
    public Map<String, Object> getParametrosRelatorio() {
        // Stays empty when no payer is chosen. Callers reading keys from it, such as
        // getJasperReciboA4Individual, then get null and must fall back.
        Map<String, Object> parametros = new HashMap<>(0);
        Transacao t;
        if (lovPagador.getValue() != null) {
            IPagador pagador = (IPagador) lovPagador.getObject();
            parametros.put("P_ID_PAGADOR", pagador.idPagador());
            if (pagador != null && pagador.idPagador() != null) {
                parametros.put("P_ID_PERFIL", pagador.idPagador().toString());
            }
            parametros.put("P_TIPO_PAGADOR", pagador.tipoPagador());
            parametros.put("INDEX1", pagador.idPagador());
            parametros.put("P_ID_ALUNO", pagador.idPagador().toString());
            parametros.put("P_ID_USUARIO", Session.getUsuario().getIdUsuario());
            // Only the exact config value "RECIBO_SIMPLES" selects the simple receipt. Any other
            // value, including null, selects the grouped default.
            if ("RECIBO_SIMPLES".equals(FinanceiroPerfil.getConfig().getTipoRecibo())) {
                parametros.put("JASPER_RECIBO", "relRecibo.jasper");
            } else {
                parametros.put("JASPER_RECIBO", "relReciboAgrupadoPadrao.jasper");
            }

            parametros.put("P_ID_ORG", Session.getOrganizacao().getIdOrg().toString());
            // The key is always present. It is null unless exactly one installment is selected, in
            // which case it holds that installment's operation.
            parametros.put("OPERACAO", null);
            t = (Transacao) tbParcelas.getOnlySelectedItem();
            if (t != null) {
                parametros.put("OPERACAO", t.getOperacao());
                parametros.put("P_ID_TRANSACAO", t.getIdTransacao().toString());
            }

            // TRANSACAORECEBIMENTO is null when no receipt row is selected. It is an empty new
            // TransacaoRecebimento when the selected row holds some other type.
            TransacaoRecebimento tr = new TransacaoRecebimento();
            if (tbRecebimentos.getSelectedRow() < 0) {
                tr = null;
            } else {
                Object obj = ((TableModelBase) tbRecebimentos.getModel()).getDados().get(tbRecebimentos.getSelectedRow());
                if (obj instanceof TransacaoRecebimento) {
                    tr = (TransacaoRecebimento) obj;
                }
            }
            parametros.put("TRANSACAORECEBIMENTO", tr);
        }
        return parametros;
    }

    public void enviarEmailBoletos(ArrayList<Boleto> boletos, String classGerarBoleto) {
    }

    // Abate o credito nas proximas transacoes
    public void abaterCreditoProximasParcelas() {
        Loader loader = new Loader(window) {

            boolean erro = false;

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    getTransacaoManager();
                    trxManager.abaterCreditoNasProximasTransacoes((Transacao) tbParcelas.getOnlySelectedItem(), Session.getUsuario());
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
                    erro = true;
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Aguarde ...";
            }

            // Null after an error, since the exception was already shown, so no success text is
            // given.
            public String getMessagesTermino() {
                return !erro ? "Abatimento de gerado com sucesso!" : null;
            }
        };
        loader.execute();
        refreshTransacoes();
    }

    /*
     * Gera uma transacao de reembolso a partir de uma transacao original.
     */
    public void gerarTransacaoReembolso() {
        Loader loader = new Loader(window) {

            boolean erro = false;

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    getTransacaoManager();
                    trxManager.gerarTransacaoReembolso((Transacao) tbParcelas.getOnlySelectedItem(), Session.getUsuario());
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
                    erro = true;
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Aguarde ...";
            }

            public String getMessagesTermino() {
                return !erro ? "Parcela de reembolso gerada com sucesso!" : null;
            }
        };
        loader.execute();
        refreshTransacoes();
    }

    public void unificarParcelas() {
        if (tbParcelas.getSelectedItens().isEmpty()) {
            MessagesDialog.informMessage(this, "Selecione as transações para serem unificadas.");
            return;
        }
        if ((tbParcelas.getSelectedItens().size() == 1)) {
            MessagesDialog.informMessage(this, "Selecione mais de uma transação para unificar.");
            return;
        }

        // Preconditions: at least two rows, and all of them in situation ABERTO. The loader reads
        // the table selection again when it runs instead of using this checked list.
        ArrayList<Transacao> selecionadas = tbParcelas.getSelectedItens();
        for (Transacao transacao : selecionadas) {
            if (!Transacao.ABERTO.equals(transacao.getSituacao())) {
                MessagesDialog.informMessage(this, "Você deve selecionar apenas transações com a situação ABERTA para a unificação.");
                return;
            }
        }
        Loader loader = new Loader(window) {

            boolean erro = false;

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    getTransacaoManager();
                    trxManager.unificarTransacaoes(tbParcelas.getSelectedItens(), Session.getUsuario(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
                    erro = true;
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Aguarde ...";
            }

            public String getMessagesTermino() {
                return !erro ? "Parcelas unificadas com sucesso!" : null;
            }

            // The list is refreshed once the loader finishes, so the unified rows replace the
            // originals.
            @Override
            public void finish() {
                refreshTransacoes();
            }
        };
        loader.execute();
    }
    public void unificarParcelasMesmoMes() {
        
        // Only emptiness and the user's confirmation are checked here. No count or situation rule
        // applies, unlike unificarParcelas.
        if(tbParcelas.getSelectedItens().isEmpty()){
            MessagesDialog.informMessage(this, "Selecione as parcelas de mesmo mês que deseja realizar a unificação.");
            return;
        }
        
        if(!MessagesDialog.confirmMessageSimNao(this,"Unificar parcelas com mesmo mês", "As parcelas selecionadas serão unificadas por mês de vencimento.\n\nDeseja continuar o processo?\n\n"))return;
        
        Loader loader = new Loader(this) {
            boolean erro = false;
            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    getTransacaoManager();
                    trxManager.unificarTransacaoesMesmoMes(tbParcelas.getSelectedItens(), Session.getUsuario());                   
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
                    erro = true;
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Aguarde ...";
            }

            public String getMessagesTermino() {
                return !erro ? "Parcelas unificadas com sucesso!" : null;
            }

            @Override
            public void finish() {
                refreshTransacoes();
            }
        };
        // Cancelling is disabled so the unification is not stopped halfway.
        loader.permiteCancelar(false);
        loader.execute();
    }
    
    public void historicoUnificacoes() {
        // The history screen needs a payer to filter by.
        if(lovPagador.getObject() == null){
            MessagesDialog.informMessage(this, "Informe um pagador/fornecedor");
            return;
        }
        
        FrameCadastroHistoricoUnificacaoParcela fc = new FrameCadastroHistoricoUnificacaoParcela(this,true,lovPagador.getObject());
        new FrameConfig(this, fc);
    }

    public void gerarParcelasReembolsoConvenio() {
        if (tbParcelas.getSelectedItens().size() == 0) {
            MessagesDialog.informMessage(this, "Selecione as parcelas que deseja gerar os reembolsos de convênio");
            return;
        }
        Loader loader = new Loader(window) {

            boolean erro = false;
            int nrParcelas = 0;

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    getTransacaoManager();
                    ArrayList<Transacao> trans = trxManager.gerarTransacoesReembolsoConvenios(tbParcelas.getSelectedItens(), Session.getUsuario(), null);
                    // The message counts what the manager returned, not the selection. For
                    // example, 5 selected rows may report 3 generated installments.
                    nrParcelas = trans.size();
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
                    erro = true;
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Aguarde ...";
            }

            public String getMessagesTermino() {
                return !erro ? nrParcelas + " Parcelas geradas para reembolso de convênio" : null;
            }
        };
        loader.execute();
        refreshTransacoes();

    }

    public TableBase getTbParcelas() {
        return tbParcelas;
    }

    /**
     * Gera o relatório de recibo Individual para um recebimento
     *
     * @param tr
     * @param par
     * @throws GuiException
     */
    public void emitirReciboA4(TransacaoRecebimento tr, Map par) throws GuiException {

        if (tr != null && tr.getIdTransacaoRecebimento() != null) {

            if (par == null) {
                par = new HashMap<>();
            }

            // Both keys carry the same single receipt id. The caller's map is modified in place
            // when one is passed.
            par.put("ID_TRANSACAO_RECEBIMENTO", tr.getIdTransacaoRecebimento().toString());
            par.put("P_IDS_RECEBIMENTOS", tr.getIdTransacaoRecebimento().toString());
            String jasperRecibo = getJasperReciboA4Individual();

            if (jasperRecibo != null) {
                try {
                    ReportsPrinter.getInstance().showReport(this, jasperRecibo, par, Session.getOrganizacao());
                    return;
                } catch (GenericException e) {
                    e.printStackTrace();
                    throw new GuiException(e);
                }
            } else {
                throw new GuiException("Não existe um relatório cadastrado na tela de configuração de relatórios para geração de recibo.");
            }
        }
        // Reached only when no receipt, or a receipt without id, was given. Every other path
        // either returns after showing the report or throws.
        throw new GuiException("Selecione um recebimento.");
    }

    private String getJasperReciboA4Individual() {
        //Obtendo informação cadastrada nos parâmetros do relatório
        String jasperRecibo = (String) this.getParametrosRelatorio().get("JASPER_RECIBO");

        //Caso não exista um modelo configurado em parâmetros, utilizar o padrão
        if (jasperRecibo == null || jasperRecibo.equals("")) {
            // Reached when no payer is selected, because the parameter map is then empty.
            jasperRecibo = "relReciboAgrupadoPadrao.jasper";
        }
        return jasperRecibo;
    }
    
    /**
     * Gera o relatório de recibo Individual para um recebimento
     *
     * @param tr
     * @param par
     * @throws GuiException
     */
    public static void emitirReciboA4(TransacaoRecebimento tr, String jasperRecibo, Map par, Window window) throws GuiException {

        if (tr != null && tr.getIdTransacaoRecebimento() != null) {

            if (par == null) {
                par = new HashMap<>();
            }

            // Unlike the instance overload, only ID_TRANSACAO_RECEBIMENTO is set. Here a null
            // jasperRecibo is rejected instead of replaced by a default.
            par.put("ID_TRANSACAO_RECEBIMENTO", tr.getIdTransacaoRecebimento().toString());

            if (jasperRecibo != null) {
                try {
                    ReportsPrinter.getInstance().showReport(window, jasperRecibo, par, Session.getOrganizacao());
                    return;
                } catch (GenericException e) {
                    e.printStackTrace();
                    throw new GuiException(e);
                }
            } else {
                throw new GuiException("Não existe um relatório cadastrado na tela de configuração de relatórios para geração de recibo.");
            }
        }
        throw new GuiException("Selecione um recebimento.");
    }

    /**
     * Always the grouped default here. The method is public and non-final, so a subclass can
     * return another report.
     */
    public String getJasperReciboA4Agrupado() { 
        String jasper = "relReciboAgrupadoPadrao.jasper";
        return jasper;
    }
    public void emitirReciboA4Agrupado(ArrayList<Transacao> transacoes) throws GuiException {
        emitirReciboA4Agrupado(transacoes,getJasperReciboA4Agrupado(),this);
    }
     
    /**
     * Gera um único relatório com todos os recebimentos de todas as transacoes
     *
     * @param transacoes
     * @throws GuiException
     */
    public static void emitirReciboA4Agrupado(ArrayList<Transacao> transacoes,String jasperRecibo,Window window) throws GuiException {
        // An empty list shows no report and raises no message.
        if (transacoes.isEmpty()) {
            return;
        }

        Map<String, String> par = new HashMap<>();
        // Builds the id list from each transaction's "idTransacao" property into a single
        // comma-separated parameter.
        String idsTransacao = StringUtil.commafyIds(transacoes, "idTransacao");
        par.put("P_IDS_TRANSACAO", idsTransacao);
         String jasper = "relReciboAgrupadoPadrao.jasper";
         // A null or empty report name falls back to the grouped default.
         if(jasperRecibo!=null && !jasperRecibo.isEmpty()){
             jasper = jasperRecibo;
         }
        try {
            ReportsPrinter.getInstance().showReport(window, jasper, par, Session.getOrganizacao());
            return;
        } catch (GenericException e) {
            e.printStackTrace();
            throw new GuiException(e);
        }
    }

    public Check getTfOcultarReembolsoConvenio() {
        return tfOcultarReembolsoConvenio;
    }

    public void setTfOcultarReembolsoConvenio(Check tfOcultarReembolsoConvenio) {
        this.tfOcultarReembolsoConvenio = tfOcultarReembolsoConvenio;
    }

    public void selectLineTransacao(Integer idTransacao) {
        ArrayList<Transacao> transacoes = tbParcelas.getDados();
        // Selects and scrolls to the first row with that id, then stops. When nothing matches,
        // including a null id, the selection is left unchanged.
        for (int i = 0; i < transacoes.size(); i++) {
            Transacao transacao = transacoes.get(i);
            if (transacao.getIdTransacao().equals(idTransacao)) {
                tbParcelas.setRowSelectionInterval(i, i);
                tbParcelas.scrollRectToVisible(new Rectangle(tbParcelas.getCellRect(i, 0, true)));
                break;
            }
        }
    }

    /**
     * Mostra as informacoes sobre a parcela selecionada
     */
    protected void sobreEsteRegistro() {
        // Does nothing unless exactly one installment is selected.
        if (tbParcelas != null && tbParcelas.getOnlySelectedItem() != null) {
            ITelaManager itela = TelaController.getInstance().getManager();
            itela.sobreEsteRegistro(this, tbParcelas.getOnlySelectedItem());
        }
    }

    /**
     * Método que verifica se pode ou não liberar o unificar parcelas
     */
    public boolean permiteUnificarParcelas() {
        // Always true here. It is public and non-final, so a subclass can restrict unification.
        return true;
    }

    public void atualizarVencimentoBoleto() {
        ArrayList<Boleto> boletos = this.tbBoletos.getSelectedItens();
        if (boletos.isEmpty()) {
            MessagesDialog.informMessage(this, "Nenhum boleto selecionado");
            return;
        }
        // The whole batch is rejected if any boleto is not "ABERTO", so nothing is changed
        // partially.
        boolean existemBoletosInvalidos = boletos.stream().anyMatch((Boleto bol) -> !"ABERTO".equals(bol.getStatus()));

        if (existemBoletosInvalidos) {
            MessagesDialog.informMessage(this, "Somente é permitido alterar o vencimento de boletos com status \"ABERTO\" ");
            return;
        }

        // Solicita Qtd. dias
        int diasVencimento = MessagesDialog.inputInteger(this, "Informe o número de dias para o novo vencimento a partir de hoje:", "Renovação de Vencimento", 1);

        // Accepted range is 1 to 30 days counted from today, with a suggested value of 1.
        if (diasVencimento <= 0 || diasVencimento > 30) {
            MessagesDialog.informMessage(this, "Número de dias informado inválido");
            return;
        }

        // Runs once per selected boleto. A failure is shown for that boleto only, and the
        // remaining boletos are still processed.
        Loader loader = new Loader(this, boletos) {

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                Boleto bol = (Boleto) obj;
                try {
                    ArrayList<TransacaoBoleto> transacoes = with(BoletoManager.class).findTransacoesBoleto(bol, null, Session.getUsuario());
                    // A boleto with no linked transaction is skipped silently. Otherwise only its
                    // first linked transaction is used.
                    if (transacoes.isEmpty()) {
                        return;
                    }

                    Transacao t = new Transacao();
                    t.setIdTransacao(transacoes.get(0).getIdTransacao());

                    atualizarVencimentoBoleto(FrameCadastroFinanceiroPagador.this, t, diasVencimento, Session.getUsuario());

                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroFinanceiroPagador.this.window, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return descContador(index);
            }

            @Override
            public void finish() {
                // The boleto list is rebuilt from the current installment selection to show the
                // new due dates.
                listarBoletos(tbParcelas.getSelectedItens());
            }
        };
        loader.execute();
    }

    public void atualizarVencimentoBoleto(Window owner, Transacao transacao, Integer diasVencimento, Usuario usuario) {
        if (transacao == null || transacao.getIdTransacao() == null) {
            MessagesDialog.informMessage(owner, "Transação não informada");
            return;
        }

        if (diasVencimento == null || diasVencimento <= 0) {
            MessagesDialog.informMessage(this, "Número de dias informado inválido");
            return;
        }

        try {
            // Recarrega a transacao
            transacao = (Transacao) with().findByPrimaryKey(transacao, usuario);

            // 1. Verifica se ela esta vencida
            if (DateUtil.compareOnlyDates(transacao.getDataVencimento(), DateUtil.getSQLDate()) >= 0) {
                MessagesDialog.informMessage(this, "A transação selecionada não esta vencida");
                return;
            }

            // 2. Calcula o novo vencimento com +X dias a partir de hoje
            java.sql.Date dataVecto = DateUtil.adicionaDias(DateUtil.getSQLDate(), diasVencimento);
            // The date is adjusted by getProximoDiaUtilFeriado. For example, today plus 5 days may
            // move further if it lands on a day that helper rejects. A null result aborts without
            // changing anything.
            java.sql.Date novoVencimentoBoleto = TransacaoManagerImpl.getProximoDiaUtilFeriado(dataVecto, with(TransacaoManager.class), usuario);
            if (novoVencimentoBoleto == null) {
                MessagesDialog.informMessage(owner, "Não foi possivel obter o novo vencimento do boleto");
                return;
            }

            // 3. Atualiza no boleto e na transacao
            transacao = with(TransacaoManager.class).atualizarVencimentoBoleto(transacao, novoVencimentoBoleto, true, usuario);


        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.showException(owner, e);
        }
    }

    public void alterarFlagNaoCompoeFaturamento() {
        ArrayList<Transacao> selecionados = tbParcelas.getSelectedItens();
        if (selecionados.isEmpty()) {
            MessagesDialog.informMessage(this, "Selecione as transações para alterar o campo de composição do faturamento");
            return;
        }

        // Sent in pages of at most 100. For example, 250 selected rows become 3 manager calls of
        // 100, 100 and 50, shown as "Processando (1/3)" to "(3/3)".
        List<List<Transacao>> paginado = ArrayUtils.paginarArray(selecionados, 100);

        String opt = MessagesDialog.optionMessage(this, "Faturamento", ",Selecione uma opção;COMPOE,Compõe o faturamento;NAO,Não compõe o faturamento;");
        // Null or empty means the user closed or left the option dialog, so nothing is changed.
        if (Validate.isNullOrEmpty(opt)) {
            return;
        }

        String msg = "Deseja marcar as transações para " + ("COMPOE".equals(opt) ? "compor o faturamento" : "não compor o faturamento") + "?";
        if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação", msg)) {
            return;
        }

        Loader loader = new Loader(this, (ArrayList) paginado) {

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    List<Transacao> list = (List<Transacao>) obj;
                    // The stored flag is "não compõe". COMPOE writes 0 and NAO writes 1. A failing
                    // page shows its error and the later pages still run.
                    with(TransacaoManager.class).alterarNaoCompoeFaturamento(list, "COMPOE".equals(opt) ? 0 : 1, Session.getUsuario());
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Processando (" + (index + 1) + "/" + paginado.size() + ")";
            }

            @Override
            public void finish() {
                listarParcelas();
            }
        };
        loader.permiteCancelar(false);
        loader.execute();
    }

    public void calcularResumoInadimplente() {
        ArrayList<Transacao> selecionados = tbParcelas.getSelectedItens();
        if (selecionados.isEmpty()) {
            MessagesDialog.informMessage(this, "Selecione as transações para calcular");
            return;
        }

        // The whole selection is sent in one call, captured before the loader starts. finish is
        // empty, so the table is not refreshed afterwards.
        Loader loader = new Loader(this) {

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    with(TransacaoResumoInadimplenteManager.class).calculaTransacaoResumoInadimplenteLote(selecionados, Session.getUsuario(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroFinanceiroPagador.this.window, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Calculando...";
            }

            @Override
            public void finish() {
            }
        };
        loader.permiteCancelar(false);
        loader.execute();
    }
}
